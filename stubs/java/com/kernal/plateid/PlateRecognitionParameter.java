// Stand-in for the plate-recognition engine's frame parameters (see RecogService).
package com.kernal.plateid;

public class PlateRecognitionParameter {
    public String devCode;
    public int width;
    public int height;
    public byte[] picByte;
    public PlateIDCfg plateIDCfg = new PlateIDCfg();

    public static class PlateIDCfg {
        public int bRotate;
        public int left;
        public int right;
        public int top;
        public int bottom;
    }
}
