/*
 * Reads the device model from `Build.MODEL` at construction. `CheckPLKTL01H` sets the flag when
 * the model equals one fixed string, and the flag then stays true.
 */
package net.mirifen.littleboy.base.utils;

import android.os.Build;

public class EquipmentUtill {
    public String device_mode;
    public boolean isPLKTL01H;
    public EquipmentUtill(){
        device_mode =  Build.MODEL;
        isPLKTL01H = false;
    }
    public boolean CheckPLKTL01H(){
        if("PLK-TL01H".equals(device_mode)){
            isPLKTL01H = true;
        }
        return isPLKTL01H;
    }
}
