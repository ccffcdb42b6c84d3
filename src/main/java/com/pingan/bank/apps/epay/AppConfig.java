/*
 * Collects the shared constants of the payment module: launch extra keys, activity result codes,
 * the bundle "type" values that PayActivity.handleBundle switches on, JSON field names read by
 * JsonResultParser, and gateway addresses and key strings. The addresses and keys come in pairs,
 * and PayClient.getDebugMode() picks one of each pair during static initialization. Whichever mode
 * it reports when AppConfig first loads therefore fixes them for the rest of the process. The
 * request URLs at the end are derived from BASE_URL.
 */
package com.pingan.bank.apps.epay;

public class AppConfig {

    public static final String ORDER_DATA = "order_data";

    public static final String USER_DATA = "user_data";

    public static final String PAY_RESULT_DATA = "pay_result_data";

    public static final String PAY_RESULT_DATA_BACK = "pay_result_data_back";

    /**
     * Result codes run upward from 4096 in steps of one; PayActivity sets RESULT_CANCELLED when
     * its launch check fails.
     */
    public static final int RESULT_SUCCESS = 4096;

    public static final int RESULT_FAILURE = 4097;

    public static final int RESULT_CANCELLED = 4098;

    public static final int RESULT_ERROR = 4099;

    public static final int RESULT_TIMEOUT = 4100;

    public static final int RESULT_UNKNOWN = 4101;
    
    /**
     * Passed as the flags argument of InputMethodManager.hideSoftInputFromWindow in
     * PayActivity.hideSoftKeyboard; 0x02 is the value of HIDE_NOT_ALWAYS in the Android API.
     */
    static final int SOFT_INPUT_HIDE_FLAG = 0x02;
    
    // 版本
    static final String VERSION = "2.0";
    
    /**
     * Private key strings that are reached only through the four public selectors below, each of
     * which takes one string in debug mode and another otherwise.
     */
    private static final String ENCRYPTED_KEY_ONE = "C979990C2EB208766DD25E450F1ADBEBDAB9F1BD77D6EAFCC6CE801DED11AE37C0C90C93FCE2D0ADC04CB006FFC4EF561DE00B7CB24487861CB835304AADDEB5C6AF2FCBDD829EDFB9F822CFC2D8042F7179E2D96075F42B3787C864983B16B06C7A0085FE319B52877CEEB82A3EEDAF362319698B6E203BD4A4F41E253DA7C3";
    private static final String ENCRYPTED_KEY_TWO = "D6D2402F1C98E208FF2E863AA29334BD65AE1932A821502D9E5673CDE3C713ACFE53E2103CD40ED6BEBB101B484CAE83D537806C6CB611AEE86ED2CA8C97BBE95CF8476066D419E8E833376B850172107844D394016715B2E47E0A6EECB3E83A361FA75FA44693F90D38C6F62029FCD8EA395ED868F9D718293E9C0E63194E87";
    private static final String ENCRYPTED_KEY_THREE = "a3da0dd5e9589c86ba812ae3dcf3091b9f8f51e889f89fd55eb2de54c917d8b54261db1d2d7458eceafa0cb6e128d94afa329ea58663c167f86e62fae3b77cfca59801aa5561b45de16e16884d738a90bd9d23d76623503d0c70a9366db0e4d7c87400f52dc9c236cb4353dd180bdd64dd7e2c17baa35cf14b0a516f8e87b341";
  
    private static final String ENCRYPTED_KEY_FOUR = "C979990C2EB208766DD25E450F1ADBEBDAB9F1BD77D6EAFCC6CE801DED11AE37C0C90C93FCE2D0ADC04CB006FFC4EF561DE00B7CB24487861CB835304AADDEB5C6AF2FCBDD829EDFB9F822CFC2D8042F7179E2D96075F42B3787C864983B16B06C7A0085FE319B52877CEEB82A3EEDAF362319698B6E203BD4A4F41E253DA7C3";
    private static final String ENCRYPTED_KEY_FIVE = "D34E8935D58322F7D26F9F234F32367C4ABE364DFA0476D1711FD46DF7326FA86B94D728858377AA967CC2C1778AA2ED738F1F9FB91B0E7E8CD02671B033204330FB074C6E32F41B8AC6AE8EE0F0BCFDCBC820982BB477D4DF43C18B5005BFE8770A5353075C357107535ACB39AF95156349D6F705E770181A0034B1D2393F1B";
    private static final String ENCRYPTED_KEY_SIX = "BB955F6C6185B341C1A42EBF1FF9971B273878DBDAB252A0F1C305EBB529E116D807E0108BE6EDD47FF8DC5B6720FFE7F413CBB4ACDFB4C6BE609A5D60F5ADB261690A77755E058D4D9C0EC4FC2F5EB623DEBC88896003FBD8AFC4C3990828C66062A6D6CE509A2B0F8E06C4E332673FB86D235164B62B6110C1F1E0625B20ED";
    private static final String ENCRYPTED_KEY_SEVEN = "a3da0dd5e9589c86ba812ae3dcf3091b9f8f51e889f89fd55eb2de54c917d8b54261db1d2d7458eceafa0cb6e128d94afa329ea58663c167f86e62fae3b77cfca59801aa5561b45de16e16884d738a90bd9d23d76623503d0c70a9366db0e4d7c87400f52dc9c236cb4353dd180bdd64dd7e2c17baa35cf14b0a516f8e87b341";
    private static final String ENCRYPTED_KEY_EIGHT = "D34E8935D58322F7D26F9F234F32367C4ABE364DFA0476D1711FD46DF7326FA86B94D728858377AA967CC2C1778AA2ED738F1F9FB91B0E7E8CD02671B033204330FB074C6E32F41B8AC6AE8EE0F0BCFDCBC820982BB477D4DF43C18B5005BFE8770A5353075C357107535ACB39AF95156349D6F705E770181A0034B1D2393F1B";

    public static final int MAX_LOG_LENGTH = 256;
    
    /**
     * Bundle "type" values for the progress dialog: PayActivity.handleBundle hides it on 408 and
     * shows it on 409.
     */
    public static final int STATUS_PAGE_CODE = 408;

    public static final int STATUS_CODE_ALT = 409;

    /**
     * Bundle "type" values for navigation: 512 adds the pre-payment fragment and 513 replaces the
     * container's content with the web-payment fragment.
     */
    public static final int REQUEST_CODE_PRE = 512;

    public static final int REQUEST_CODE_WEB = 513;
    
    public static final int ACTION_CODE_517 = 517;
    public static final int ACTION_CODE_518 = 518;
    public static final int ACTION_CODE_519 = 519;
    /**
     * Default for getInt when a bundle has no "type"; -1 matches no case in handleBundle, so
     * nothing happens.
     */
    public static final int NO_TYPE = -1;

    public static final String TYPE_KEY = "type";
    public static final String STATUS_KEY = "status";
    public static final String STATUS_SUCCESS_CODE = "01";
    public static final String STATUS_FAILURE_CODE = "02";
    /**
     * JsonResultParser treats a response as an error only when this field exists and its text is
     * neither empty nor "null" in any letter case.
     */
    public static final String ERROR_CODE_KEY = "errorCode";
    public static final String ERROR_MSG_KEY = "errorMsg";
    
    // 为 false 时窗口设置 FLAG_SECURE
    static boolean DEBUG_MODE = false;
    
    /**
     * Chosen once, during class initialization, by PayClient.getDebugMode(), which is a different
     * flag from DEBUG_MODE above; the four request URLs below inherit whichever base is chosen
     * here.
     */
    static final String BASE_URL = ( PayClient.getDebugMode() ? 
    		"https://test-gateway.example:461/khpayment/" : 
    			"https://gateway.example/khpayment/");
    
    public static final String PAY_JUMP_URL = ( PayClient.getDebugMode() ?
    		"https://test-pay.example/epay/080101_AppJump.do" :
    			"https://pay.example/epay/080101_AppJump.do");

    /**
     * Each of the four key selectors pairs a different debug-mode string with a different
     * normal-mode string, using the same mode check as the addresses.
     */
    public static final String PUBLIC_KEY = ( PayClient.getDebugMode() ?
    		ENCRYPTED_KEY_ONE : ENCRYPTED_KEY_FIVE);
    
    public static final String ENCRYPT_KEY = ( PayClient.getDebugMode() ?
    		ENCRYPTED_KEY_TWO : ENCRYPTED_KEY_SIX);
    
    public static final String FIXED_KEY = ( PayClient.getDebugMode() ?
    		ENCRYPTED_KEY_SEVEN : ENCRYPTED_KEY_THREE);
    
    public static final String ENV_KEY = ( PayClient.getDebugMode() ?
    		ENCRYPTED_KEY_FOUR : ENCRYPTED_KEY_EIGHT);
    
    /**
     * These must stay below BASE_URL because static initializers run in textual order, and a
     * simple-name forward reference to BASE_URL would not compile.
     */
    public static final String KH0007_URL = BASE_URL + "KH0007.do";
    public static final String TIMESTAMP_URL = BASE_URL + "TimestampRandom.do";
    public static final String KH0011_URL = BASE_URL + "KH0011.do";
    public static final String GEN_TOKEN_URL = BASE_URL + "GenToken.do";

}
