// Stand-in for the plate-recognition engine's settings (see RecogService).
package com.kernal.plateid;

public class PlateCfgParameter {
    public int armpolice;
    public int armpolice2;
    public int embassy;
    public int individual;
    public int nContrast;
    public int nOCR_Th;
    public int nPlateLocate_Th;
    public int onlylocation;
    public int tworowyellow;
    public int tworowarmy;
    public String szProvince;
    public int onlytworowyellow;
    public int tractor;
    public int bIsNight;
    public int newEnergy;
    public int consulate;
}
