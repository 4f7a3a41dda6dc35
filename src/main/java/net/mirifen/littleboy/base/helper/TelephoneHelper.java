/*
 * Reads telephony and app details from the device: cell location, signal strength, network type
 * and class, SIM carrier, device identifiers, phone number and the app's version. One instance,
 * created lazily through getInstance, holds a Context and a TelephonyManager. init must run before
 * any instance method that reads them. Static overloads take a CellLocation, SignalStrength or
 * type code directly and need no init. Name lookups chain to type lookups: getCarrier goes through
 * getCarrierType, and getNetworkClassName, is2G and is3G go through getNetworkClass and
 * getNetworkType.
 */
package net.mirifen.littleboy.base.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

/**
 * 手机的一些信息的工具类
 */
public class TelephoneHelper {
    private TelephoneHelper(){}
    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * then. Class loading guarantees it is created exactly once, even across threads.
     */
    static class SingletonHolder {
        static TelephoneHelper instance = new TelephoneHelper();
    }

    /**
     * Values returned by getNetworkClass; getNetworkClassName maps each of them to one of the
     * private names below.
     */
    public static final int NETWORK_CLASS_UNKNOWN = 0;
    public static final int NETWORK_CLASS_2_G = 1;
    public static final int NETWORK_CLASS_3_G = 2;
    public static final int NETWORK_CLASS_4_G = 3;

    private static final String NETWORK_CLASS_NAME_UNKNOWN = "UNKNOWN";
    private static final String NETWORK_CLASS_NAME_2_G = "2G";
    private static final String NETWORK_CLASS_NAME_3_G = "3G";
    private static final String NETWORK_CLASS_NAME_4_G = "4G";


    /**
     * Values returned by getCarrierType and accepted by getCarrierNameByType.
     */
    public static final int CARRIER_TYPE_OTHER = 0;
    public static final int CARRIER_TYPE_CHINAMOBILE = 1;
    public static final int CARRIER_TYPE_CHINAUNICOM = 2;
    public static final int CARRIER_TYPE_CHINATELECOM = 3;

    public static final String CARRIER_NAME_OTHER = "未知运营商";
    public static final String CARRIER_NAME_CHINAMOBILE = "中国移动";
    public static final String CARRIER_NAME_CHINAUNICOM = "中国联通";
    public static final String CARRIER_NAME_CHINATELECOM = "中国电信";

    public static TelephoneHelper getInstance() {
        return SingletonHolder.instance;
    }

    private Context context;
    /**
     * Set by init; until then every method that dereferences it throws a NullPointerException.
     */
    private TelephonyManager telephonyManager=null;
    /**
     * When this is null, getSignalStrength() answers {-1, -1} instead of reading it.
     */
    private SignalStrength signalStrength;

    /**
     * Stores the context, which getVersionCode and getVersionName later use for package lookups,
     * and fetches the TelephonyManager once. Calling init again replaces both.
     */
    public void init(Context context) {
        this.context = context;
        telephonyManager= (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    }
    /**
     * 获取lac和cid
     *
     * @return {lac, cid}
     */
    public int[] getlocation() {
        // getCellLocation may return null or a location of neither GSM nor CDMA type; the static
        // overload reports {-1, -1} for either.
        CellLocation location = telephonyManager.getCellLocation();
        return getlocation(location);
    }

    /**
     * Picks fields by runtime type. GSM gives the LAC and a cid cut to 16 bits. CDMA puts the
     * network id in the first slot and the base station id in the second. Any other type,
     * including null since instanceof is false for it, leaves both at -1.
     */
    public static int[] getlocation(CellLocation location) {
        int mLac = -1;
        int mCid = -1;
        if (location instanceof GsmCellLocation) {
            GsmCellLocation gsm = (GsmCellLocation) location;
            mLac = gsm.getLac();
            mCid = getCid(gsm.getCid());
        } else if (location instanceof CdmaCellLocation) {
            CdmaCellLocation cdma = (CdmaCellLocation) location;
            mLac = cdma.getNetworkId();
            mCid = cdma.getBaseStationId();
        }
        int[] result = {mLac, mCid};
        return result;
    }

    // 超过16位的cid只取低16位
    private static int getCid(int cid) {
        int mCid = cid;
        // Keeps the lowest 16 bits by taking the last 16 characters of the binary string. For
        // 70000 the string has 17 digits, and the last 16 give 4464. A negative cid has a 32-digit
        // string, so -1 becomes 65535. Values up to 65535 pass through unchanged.
        String b = Integer.toBinaryString(cid);
        if (b.length() > 16) {
            mCid = Integer.valueOf(b.substring(b.length() - 16), 2);
        }
        return mCid;
    }

    /**
     * 获得信号强度
     *
     * @return {dbm, asu}
     */
    public int[] getSignalStrength() {
        // The guard keeps the static overload from dereferencing a null reading.
        if(null==signalStrength){
            return new int[]{-1,-1};
        }
        return getSignalStrength(signalStrength);
    }

    public static int[] getSignalStrength(SignalStrength signalStrength) {
        String model = Build.MODEL;
        // ASU is read from the GSM reading even on CDMA, and it is returned in the second slot
        // either way.
        int mAsu = signalStrength.getGsmSignalStrength();
        int mDbm = 0;
        if (signalStrength.isGsm()) {
            // Converts ASU to dBm as ASU times 2 minus 113, so ASU 0 gives -113 and ASU 31 gives
            // -51.
            mDbm = mAsu * 2 - 113;
        } else {
            // A non-GSM reading uses the CDMA dBm value directly instead of converting.
            mDbm = signalStrength.getCdmaDbm();
        }
        int[] result = {mDbm, mAsu};
        return result;
    }

    /**
     * state 手机数据连接状态
     */
    public  int getDataState() {
        return telephonyManager.getDataState();
    }

    /**
     * 得到网络类型型
     */
    public  int getNetworkType() {
        return telephonyManager.getNetworkType();
    }

    /**
     * 得到网络类型名称
     */
    public  String getNetworkName() {
        int networkType = getNetworkType();
        return getNetworkNameByType(networkType);
    }

    /**
     * Maps each listed TelephonyManager type code to a fixed label. Every other value yields
     * "UNKNOWN", so the result is never null.
     */
    public static String getNetworkNameByType(int networkType) {
        String networkTypeName = null;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkTypeName = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkTypeName = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkTypeName = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkTypeName = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkTypeName = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkTypeName = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkTypeName = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkTypeName = "EVDO_0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkTypeName = "EVDO_A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkTypeName = "EVDO_B";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkTypeName = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkTypeName = "IDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkTypeName = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkTypeName = "EHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkTypeName = "HSPAP";
                break;
            default:
                networkTypeName = "UNKNOWN";
                break;
        }
        return networkTypeName;
    }

    /**
     * 得到手机运营商
     */
    public String getCarrier() {
        int type = getCarrierType();
        return getCarrierNameByType(type);
    }

    public int getCarrierType() {
        int type = CARRIER_TYPE_OTHER;
        // Any empty operator string skips the comparisons and keeps CARRIER_TYPE_OTHER.
        String iNumeric = telephonyManager.getSimOperator();
        if (iNumeric.length() > 0) {
            // Uses exact string matches only. Two codes map to the first carrier type, and one
            // code each maps to the second and third. Any other non-empty code gives
            // CARRIER_TYPE_OTHER.
            if (iNumeric.equals("46000") || iNumeric.equals("46002")) {
                // 中国移动
                type = CARRIER_TYPE_CHINAMOBILE;
            } else if (iNumeric.equals("46001")) {
                // 中国联通
                type = CARRIER_TYPE_CHINAUNICOM;
            } else if (iNumeric.equals("46003")) {
                // 中国电信
                type = CARRIER_TYPE_CHINATELECOM;
            } else {
                // 其他运营商
                type = CARRIER_TYPE_OTHER;
            }
        }
        return type;
    }

    public static String getCarrierNameByType(int type) {
        // Starts from CARRIER_NAME_OTHER, so an unrecognised type number such as 7 still gets a
        // name.
        String name = CARRIER_NAME_OTHER;
        if (type == CARRIER_TYPE_CHINAMOBILE) {
            name = CARRIER_NAME_CHINAMOBILE;
        } else if (type == CARRIER_TYPE_CHINAUNICOM) {
            name = CARRIER_NAME_CHINAUNICOM;
        } else if (type == CARRIER_TYPE_CHINATELECOM) {
            name = CARRIER_NAME_CHINATELECOM;
        } else if (type == CARRIER_TYPE_OTHER) {
            name = CARRIER_NAME_OTHER;
        }
        return name;
    }

    /**
     * 得到手机网络类型
     */
    public int getNetworkClass() {
        int networkType = getNetworkType();
        return getNetworkClassByType(networkType);
    }

    /**
     * Groups radio technologies. GPRS, EDGE, CDMA, 1xRTT and IDEN count as 2G. UMTS, the EVDO and
     * HSPA variants and EHRPD count as 3G, and LTE counts as 4G. Any other code gives
     * NETWORK_CLASS_UNKNOWN.
     */
    private int getNetworkClassByType(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_CLASS_2_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_CLASS_3_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_CLASS_4_G;
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }

    public String getNetworkClassName() {
        // The default stays "UNKNOWN" for NETWORK_CLASS_UNKNOWN; each known class returns its
        // label directly from the switch.
        String name = NETWORK_CLASS_NAME_UNKNOWN;
        int networkClass = getNetworkClass();
        switch (networkClass) {
            case NETWORK_CLASS_2_G:
                return NETWORK_CLASS_NAME_2_G;
            case NETWORK_CLASS_3_G:
                return NETWORK_CLASS_NAME_3_G;
            case NETWORK_CLASS_4_G:
                return NETWORK_CLASS_NAME_4_G;
            default:
                break;
        }
        return name;
    }

    /**
     * 判断是否为3G网络
     */
    public boolean is3G() {
        // is3G and is2G re-query the current network type on every call, so their answers can
        // change between calls.
        int netClass = getNetworkClass();
        return netClass == NETWORK_CLASS_3_G;
    }

    /**
     * 判断是否为2G网络
     */
    public boolean is2G() {
        int netClass = getNetworkClass();
        return netClass == NETWORK_CLASS_2_G;
    }

    /**
     * 获取手机的imei
     */
    public  String getImei() {
        // Makes the same call as getDeviceId, so both methods return the same value.
        return telephonyManager.getDeviceId();
    }

    public String getImsi() {
        return telephonyManager.getSubscriberId();
    }

    /**
     * 获取手机的device id
     */
    public  String getDeviceId() {
        return telephonyManager.getDeviceId();
    }

    /**
     * 获取手机号码,有可能会为空
     */
    public  String getPhoneNum() {
        return telephonyManager.getLine1Number();
    }

    /**
     * 应用程序版本号，获取失败时返回0
     */
    public  int getVersionCode() {
        // If the package lookup throws, the exception is only printed and 0 is returned. Because
        // the catch takes any Exception, a null context from a missing init also ends here.
        int version = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public String getVersionName() {
        // Same lookup as getVersionCode, but failures return an empty string.
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public String getSystemVersion() {
        // Reads the OS release string straight from Build and needs no init.
        return android.os.Build.VERSION.RELEASE;
    }
}
