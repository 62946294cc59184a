/*
 * Constants shared across the SDK: action names, storage subdirectories under one root prefix, the
 * item-mapping asset name, database and version strings, numbered command ids, server defaults,
 * SMS broadcast action strings, and the operator codes that CkDeviceInfo.getSimType returns.
 */
package com.garlelia;

public class CkGlobalSetting {
    public static final String ACTION_INIT_SDK = "init_sdk";
    public static final String ACTION_DO_PAYMENT = "do_payment";
    public static final String ACTION_GET_ACTIVATE_MONTHLY = "get_activate_monthly";
    public static final String ACTION_EXIT_GAME = "exit_game";

    public static final String PUNCHBOX_DIR = "punchbox/";
    /**
     * Each subdirectory is built by concatenation from PUNCHBOX_DIR, so changing that prefix moves
     * all four together.
     */
    public static final String DATA_DIR = PUNCHBOX_DIR + "data/";
    public static final String DB_DIR = PUNCHBOX_DIR + "db/";
    public static final String LOG_DIR = PUNCHBOX_DIR + "log/";
    public static final String CRASH_DIR = PUNCHBOX_DIR + "crash/";
    /**
     * CkDeviceInfo opens this asset name to build its CkItemMapping.
     */
    public static final String ITEM_MAPPER = "ItemMapper.xml";

    public static final String DATABASE_NAME = "punchbox";
    public static final String CK_UID = "uid";
    /**
     * Returned as is by CkDeviceInfo.getSDKVer.
     */
    public static final String CK_SDK_VERSION = "1.3.0";

    public static final boolean DEBUG = false;

    public static final double PAYMENT_SUM = 30.0;

    /**
     * Command ids run consecutively from 0 to 8; a new command needs an unused number.
     */
    public static final int COMMAND_GET_SDK = 0;
    public static final int COMMAND_GET_PAY_ID = 1;
    public static final int COMMAND_GET_PAY_RESULT = 2;
    public static final int COMMAND_GET_SDK_SWITCH_TIME = 3;
    public static final int COMMAND_POST_SDK_SWITCH_RESULT = 4;
    public static final int COMMAND_POST_LOG = 5;
    public static final int COMMAND_POST_UID = 6;
    public static final int COMMAND_POST_ACTIVEUSER = 7;
    public static final int COMMAND_POST_SERVICE_UPDATE_RESULT = 8;

    public static final String DEFAULT_SERVER_ADDRESS = "http://payment.sdk-vendor.example/api/sdk";
    public static final int DEFAULT_SDK_SWITCH_TIME = 7200;

    public static final String ACTION_SMS_SEND =  "com.garlelia.sms.send";
    public static final String ACTION_SMS_DELIVERY = "com.garlelia.sms.delivery";

    /**
     * getSimType starts from OPERATOR_UNKNOWN and returns whichever value it picks as a decimal
     * string, so an unknown operator is reported as "-1".
     */
    public static final int OPERATOR_UNKNOWN = -1;
    public static final int OPERATOR_CMCC = 0;
    public static final int OPERATOR_CUCC = 1;
    public static final int OPERATOR_CTCC = 2;
}
