/*
 * Holds the app's constants: server addresses, local storage paths, preference keys, type and
 * status codes, and a few mutable flags shared across the app. Server addresses pass through
 * BASE.onHost at class load, so a single system property can point them all at another host.
 */
package net.mirifen.littleboy;

public class LittleBoyConfig {

    private LittleBoyConfig(){

    }

    public static final class BASE {

        /**
         * System property littleboy.host, read once: when set, it replaces the host of every fixed
         * server address (ports and paths kept); when unset, each address stays as written.
         */
        public static final String HOST = System.getProperty("littleboy.host");

        public static String onHost(String url) {
            return HOST == null || HOST.isEmpty() ? url : url.replaceFirst("^(\\w+://)[^/:]+", "$1" + HOST);
        }


        public static final String APP_TYPE = "android";
        public static final String APP_CODE = "net.mirifen.littleboy";
        public static final int VERSION_CODE = 2;
        /**
         * HOST is not a compile-time constant, so it is set in textual order during class init. It
         * must stay declared above these fields, or onHost would see null and leave them
         * unchanged.
         */
        public static final String HTTP_UPLOAD_URL = onHost("http://203.0.113.1:8848");
        public static final int HTTP_REQUEST_TIME_OUT = 15000;
        /**
         * Unlike the final addresses, this one and HTTP_SERVER_URL can be reassigned at runtime.
         */
        public static String Update_URL = onHost("http://203.0.113.3:20102/");
        public static String HTTP_SERVER_URL = onHost("http://203.0.113.1:50102/");
        public static final String HTTP_ASSETS_SERVER_URL = onHost("http://203.0.113.2:85/");
        /** Config file with the server addresses (Release.InterfaceAddress, MrCarPlatformAddress). */
        public static final String CONFIG_FILE_URL = onHost("http://www.config-host.example/config/LittleBoy_IOS_0.90.012.txt");

        /**
         * Storage paths are relative and built on this prefix, each ending in '/' except
         * DOWNLOAD_ASSETS_PATH.
         */
        public static final String ASSISTANT_PATH = "littleboy/";
        public static final String PROPERTIES = "note_properties";
        public static final String ASSETS_PATH = "/asset";

        public static final String DOWNLOAD_APK_PATH = ASSISTANT_PATH + "apk/";

        public static final String CACHE_PATH_IMAGE = ASSISTANT_PATH + "cache/img/";
        public static final String OCR_PATH_IMAGE = ASSISTANT_PATH + "cache/ocr/";
        public static final String UNZIP_ASSETS_PATH = ASSISTANT_PATH + "unzip/";
        public static final String DOWNLOAD_ASSETS_PATH = ASSISTANT_PATH + "download/asset";
        public static final String DOWNLOAD_ASSETS_NAME = "LittleBoy2.zip";

        /**
         * The leading slash is there so the name can be appended directly to a directory path
         * without a trailing separator.
         */
        public static final String DOWNLOAD_APK_NAME = "/littleboy.apk";

        public static final int FILE_TYPE_OTHER = 0;
        /**
         * Codes follow each other: OTHER = 0, PHOTO = 1.
         */
        public static final int FILE_TYPE_PHOTO = FILE_TYPE_OTHER + 1;

        public static final int FILE_UPLOAD_TYPE_ASYN = 0;
        /**
         * ASYN = 0, SYNC = 1.
         */
        public static final int FILE_UPLOAD_TYPE_SYNC = FILE_UPLOAD_TYPE_ASYN+1;




        public static final String FILE_KEY_DATA = "file_key_data";

        public static final String ATTACHMENT_SELECT_DIALOG_TAG = "SelectDialog";

        // 照片存储地址

        public static final String PHOTO_ORIG_SAVE_PATH =  ASSISTANT_PATH + "image/orig/";

        /**
         * Mutable global flag shared by every user of this class.
         */
        public static boolean CONFIRM_TO_RETURN = false;

        // Scanning may take a preview frame; the scanner clears it while it handles a result.
        public static boolean IS_CAN_SCANCARNUM = true;

        public static String ATTACHMENT_TAG = "";

        public static final String Alipay_APPID = "YOUR_ALIPAY_APP_ID";

        public static final String WX_APPID = "YOUR_WX_APP_ID";

    }

    public static final class APP {
        public static final String PROPERTIES_APP_IS_FIRST_START_FLAG = "app_is_first_start";
    }

    public static final class USER {
        public static final String PROPERTIES_USER_USERNAME = "user_username";
        public static final String PROPERTIES_USER_TOKEN = "token";
        public static final String PROPERTIES_USER_PASSWORD = "user_password";
        public static final String PROPERTIES_USER_HOMEPAGE ="user_homepage";
        public static final String PROPERTIES_USER_CAR_NUM ="user_car_num";
        public static final String PROPERTIES_JUMP_PAGE_PARAM ="jump_page_param";
        public static final String PROPERTIES_GOBACK_CALLBACK = "goback_callback";
        public static final String PROPERTIES_GOBACK_CALLBACK_PARAM = "goback_callback_param";
    }

    public static final class WEBVIEW {

        public static final String DATA_KEY_URL = "data_key_url";

    }

    public static final class FILEMANAGE {

        public static final int TRANSFER_TYPE_FILE = 0;

        /**
         * Transfer states run 0 to 5: waiting, start, processing, stop, success, error.
         */
        public static final int TRANSFER_STATUS_WAITTING = 0;
        public static final int TRANSFER_STATUS_START = TRANSFER_STATUS_WAITTING + 1;
        public static final int TRANSFER_STATUS_PROCESSING = TRANSFER_STATUS_START + 1;
        public static final int TRANSFER_STATUS_STOP = TRANSFER_STATUS_PROCESSING + 1;
        public static final int TRANSFER_STATUS_SUCCESS = TRANSFER_STATUS_STOP + 1;
        public static final int TRANSFER_STATUS_ERROR = TRANSFER_STATUS_SUCCESS + 1;

        public static final String TRANSFER_DATA_KEY = "transfer_data_key";

    }

    public static final class UPGRADE {
        public static final int MODEL_AUTO_TAG = 1;
        public static final int MODEL_MANUAL_TAG = 2;
    }
}
