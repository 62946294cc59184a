/*
 * Holds the string keys that name payment parameters, grouped by prefixes that match the services
 * in PaymentSdkType (GB, MM, HF, MDO, PB, UNIPAY, EGAME), plus a few shared keys. The values, not
 * the constant names, are what get matched. Changing a value changes the key that every reader and
 * writer uses; PaymentSdk.activateMonthly, for instance, builds its request with PAY_CODE as its
 * only key.
 */
package com.garlelia.payment;

public class PayParams {
	public static final String DEBUG_PAY_CODE = "debug_pay_code";
	public static final String PAY_CODE = "pay_code";

	public static final String GB_USE_SMS = "use_sms";
	public static final String GB_IS_REPEATED = "is_repeated";
	public static final String GB_PROPS_TYPE = "props_type";
	public static final String GB_BILLING_INDEX = "billing_index";
	public static final String GB_CP_PARAM = "cp_param";

	public static final String MM_APP_ID = "mm_app_id";
	public static final String MM_APP_KEY = "mm_app_key";
	/**
	 * This key is package-private, unlike the rest, so it can only be referenced from inside
	 * com.garlelia.payment.
	 */
	static final String MM_LEASE_PAYCODE = "lease_paycode";
	public static final String MM_EXT_DATA = "ext_data";
	public static final String MM_PAY_CODE = "mm_code";

	/**
	 * CK_APP_ID, APP_CHANNEL and GAME_VERSION carry no service prefix, unlike the groups around
	 * them.
	 */
	public static final String CK_APP_ID = "ck_app_id";
	public static final String APP_CHANNEL = "app_channel";
	public static final String GAME_VERSION = "game_version";

	/**
	 * The HF keys use camelCase values such as merId, unlike the snake_case values of the GB, MM
	 * and MDO groups, so they must be written exactly as given.
	 */
	public static final String HF_MERID="merId";
	public static final String HF_GOODSID="goodsId";
	public static final String HF_ORDERID="orderId";
	public static final String HF_MERDATE="merDate";
	public static final String HF_AMOUNT="amount";
	public static final String HF_MERPRIV="merPriv";
	public static final String HF_EXPAND="expand";
	public static final String HF_GOODSINF="goodsInf";

	// MDO
    public static final String MDO_CONTENT_INDEX = "content_index";
    public static final String MDO_CONTENT_NAME = "content_name";
    public static final String MDO_CONTENT_ID = "content_id";
    public static final String MDO_BUSSINESS_INDEX = "bussiness_index";
    public static final String MDO_PAY_NUMBER = "pay_number";
    public static final String MDO_PAY_CODE_INDEX = "pay_code_index";
    public static final String MDO_BUSINESS_NAME = "bussiness_name";
    public static final String MDO_EXPENSES = "expenses";
    public static final String MDO_CHANNEL = "channel";
    public static final String MDO_ORDER_ID = "order_id";
    
    /**
     * PB keys use values that start with pb and have no separator, such as pbname.
     */
    public static final String PB_NAME = "pbname";
    public static final String PB_MONEY = "pbmoney";
    public static final String PB_DESC = "pbdesc";
    
    //Unipay WEB
    public static final String UNIPAY_WEB_MONTHLY = "monthly";
    /**
     * This group mixes lowercase values such as monthly with capitalized ones such as AppID; map
     * and JSON keys are case-sensitive, so each must be used exactly as written.
     */
    public static final String UNIPAY_WEB_GAME_ACCOUNT = "gameaccount";
    public static final String UNIPAY_WEB_VAC_MODE = "vacmode";
    public static final String UNIPAY_WEB_VAC_CODE = "vaccode";
    public static final String UNIPAY_WEB_CONFIG = "UniPayWeb";
    public static final String UNIPAY_WEB_APP_ID = "AppID";
    public static final String UNIPAY_WEB_CP_ID = "CpID";
    public static final String UNIPAY_WEB_CP_CODE = "CpCode";
    public static final String UNIPAY_WEB_CP_NAME = "CpName";
    public static final String UNIPAY_WEB_CP_TEL = "CpTel";
    public static final String UNIPAY_WEB_GAME_NAME = "GameName";
    public static final String UNIPAY_WEB_CHANNEL_CODE = "ChannelCode";

    /**
     * UNIPAYSMS_PAY_CODE's value payCode differs from PAY_CODE's value pay_code, so the two are
     * separate keys.
     */
    public static final String UNIPAYSMS_SDK_CONFIG = "UniPaySmsConfig";
    public static final String UNIPAYSMS_SDK_CONTENT_NAME = "ContentName";
    public static final String UNIPAYSMS_SDK_CHANNEL = "Channel";
    public static final String UNIPAYSMS_SDK_CPID = "CpId";
    public static final String UNIPAYSMS_PAY_CODE = "payCode";
    
    //EGame
    public static final String EGAME_ALIAS = "alias";
}
