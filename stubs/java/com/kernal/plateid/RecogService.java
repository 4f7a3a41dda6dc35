// Stand-in for the plate-recognition engine's service (a device-bound native engine that can't be
// had here). It binds, takes the settings and recognises nothing: doRecogDetail answers an empty
// field array and getnRet() 0.
package com.kernal.plateid;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class RecogService extends Service {

    public static boolean initializeType;
    public static boolean recogModel;

    private final MyBinder binder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MyBinder extends Binder {
        private PlateCfgParameter cfg;
        private int nRet;

        public int getInitPlateIDSDK() {
            return 0;
        }

        public void setRecogArgu(PlateCfgParameter cfg, int imageFormat, int vertFlip, int dwordAligned) {
            this.cfg = cfg;
        }

        public String[] doRecogDetail(PlateRecognitionParameter parameter) {
            nRet = 0;
            return new String[0];
        }

        public int getnRet() {
            return nRet;
        }
    }
}
