/*
 * Loads an XML mapping of app settings and purchasable items from a stream, which may be
 * encrypted, and answers lookups against it. The constructor reads the whole stream and tries to
 * decrypt it with a fixed key, falling back to the raw text. It parses the result with DOM and
 * keeps the root element, which every lookup shares. App and SDK getters return the text of the
 * first matching element, either anywhere under the root or inside a named section. Item lookups
 * find the item whose itemCode equals a pay code, then the pay entry whose payType equals an SDK
 * number, and copy child values into maps.
 */
package com.garlelia.util;

import android.text.TextUtils;

import com.garlelia.payment.PaymentSdkType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds one parsed document for its whole lifetime; nothing re-reads the stream after
 * construction, so picking up a changed mapping file needs a new instance.
 */
public class CkItemMapping {

	// xml config file
	private final String ROOT_NAME = "App";

	/**
	 * Tag names of top-level values, read with getXMLNodeValue, which searches every descendant of
	 * the root.
	 */
	private final String XML_VERSION = "XMLVer";
	private final String APP_VERSION = "AppVer";
	private final String APP_NAME = "AppName";
	private final String APP_ID = "AppID";
	private final String CHANNEL_ID = "ChannelID";

	/**
	 * Section tags and the child tags read inside them by the section getters below.
	 */
	private final String MM_SDK_CONFIG = "MMSDKConfig";
	private final String MM_SDK_KEY = "MMKey";
	private final String MM_SDK_ID = "MMID";

	private final String PB_SDK_CONFIG = "PBSDKConfig";
	private final String PB_SDK_APPID = "PBKey";
	private final String PB_SDK_SECRET = "PBID";

	private final String MDO_SDK_CONFIG = "MDOConfig";
	private final String MDO_SDK_DEDUCTION_NUM = "DeductionNum";
	private final String MDO_SDK_CONTENT_INDEX = "ContentIndex";
	private final String MDO_SDK_CONTENT_NAME = "ContentName";
	private final String MDO_SDK_BUSSINESS_NAME = "BusinessName";
	private final String MDO_SDK_EXPENSES = "Expenses";
	private final String MDO_SDK_CHANNEL = "Channel";

	private final String APP_PROPS = "AppProps";
	private final String ITEMS = "Items";
	private final String ITEM = "item";

	/**
	 * Public because the maps built by getPaySDKInfo and getPaySdkItemInfo use these same strings
	 * as keys, so callers can read entries through these constants.
	 */
	public static final String ITEM_NAME = "itemName";
	public static final String ITEM_CODE = "itemCode";
	public static final String ITEM_PRICE = "itemPrice";
	public static final String ITEM_NUMBER = "itemNumber";

	private final String ITEM_PROPS = "itemprops";
	private final String DISCOUNT = "discount";
	private final String MONTHLY = "monthly";

	private final String PAY_PROPS = "payProps";
	private final String PAY = "pay";

	/**
	 * Attributes of each pay element; payType is matched against the SDK number written in
	 * decimal, so payType="3" is the one selected for SDK type 3.
	 */
	private final String PAY_TYPE = "payType";
	private final String PAY_CODE = "payCode";
	private final String PROPS_TYPE = "propsType";

	// alipay
	private final String MER_ID = "merID";
	/**
	 * Together with merID, child tags read from the pay element in the HF case of getPaySDKInfo,
	 * stored under the keys merId, goodsId and amount.
	 */
	private final String GOODS_ID = "goodsID";
	private final String AMOUNT = "amount";

	// mdo
	private final String CONTENT_ID = "contentID";
	/**
	 * Together with contentID, child tags read in the MDO case, stored under snake_case keys
	 * rather than these tag names.
	 */
	private final String BUSSINESS_INDEX = "bussinessIndex";
	private final String PAY_CODE_INDEX = "payCodeIndex";

	// UniPaySms
	public static final String PAY_CHANNEL = "channel";

	// feedback
	private final String FEED_BACK = "feedback";

	/**
	 * Helper that turns elements and attributes into strings; it is assigned first in the
	 * constructor and never replaced.
	 */
	private XMLParser parser = null;
	/**
	 * Root of the parsed mapping; it stays null when parsing failed, and every root-based getter
	 * checks it and returns null in that case.
	 */
	private Element rootElement = null;

	public CkItemMapping(InputStream is) {
		this.parser = new XMLParser();

		Document doc = null;
		InputStream newInputStream = is;
		// Fixed key passed to the decryption helper; the same key applies to every mapping file
		// this class loads.
		String encryptKey = "111222";
		// The whole stream is consumed here; when decryption yields nothing, the text that was
		// read is returned and parsed as plain XML.
		String mapperXml = decryptionMapperFile(is, encryptKey);
		// An empty result only comes from an empty stream, and then the original stream, already
		// read to its end, is parsed; the parser finds no data, so rootElement stays null.
		if (!TextUtils.isEmpty(mapperXml)) {
			// Encodes with the platform default charset, the same charset
			// ByteArrayOutputStream.toString used to decode the raw bytes.
			newInputStream = new ByteArrayInputStream(mapperXml.getBytes());
		}

		doc = getXMLDocument(newInputStream);

		// A failed parse yields a null document here instead of an exception, so construction
		// itself always completes.
		if (doc != null)
			rootElement = doc.getDocumentElement();
	}

	/**
	 * Reads the whole stream and decrypts its content with the given key; content that is not
	 * cipher text comes back as it was read.
	 */
	private String decryptionMapperFile(InputStream is, String strEncryptKey) {
		// Reads one byte at a time until end of stream; the stream is not closed here, so closing
		// it stays with the caller.
		int i = -1;
		ByteArrayOutputStream bOutStream = new ByteArrayOutputStream();
		try {
			while ((i = is.read()) != -1) {
				bOutStream.write(i);
			}
		} catch (IOException e) {
			// An IOException stops the loop but keeps the bytes gathered so far, which are still
			// decoded and returned.
			LogTag.error(e.toString());
		}

		// Decoded with the platform default charset.
		String content = bOutStream.toString();
		String decrypted = PBAESUtils.decrypt(strEncryptKey, content);
		// TextUtils.isEmpty treats null and "" alike, so either result from decrypt falls back to
		// the text as read.
		return TextUtils.isEmpty(decrypted) ? content : decrypted;
	}

	private Document getXMLDocument(InputStream is) {
		Document document = null;
		try {
			// A new factory per call, left non-validating and not namespace aware by default.
			DocumentBuilderFactory domFactory = DocumentBuilderFactory
					.newInstance();
			// keep the parser from resolving external entities
			try {
				domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// parser does not support these features
			}
			DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
			// Any configuration or parse error is caught below, logged, and turned into a null
			// document.
			document = domBuilder.parse(is);
		} catch (Exception e) {
			LogTag.error(e.toString());
		}

		return document;
	}

	/**
	 * Returns the first element with this tag anywhere under the root, in document order. A tag
	 * reused inside a section, such as AppID under UniPayWeb, is therefore found here too if that
	 * section comes first in the file.
	 */
	private String getXMLNodeValue(String NodeName) {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName(NodeName);
		// item(0) is null when no element has the tag, and that null is handed straight to the
		// parser helper.
		Element elmnt = (Element) nl.item(0);
		return parser.getElementValue(elmnt);
	}

	/**
	 * Finds the first item, in document order, whose itemCode attribute equals the code, or null
	 * when none matches; a later item with the same code is never reached.
	 */
	private Element getXMLItemObject(String strUserPayCode) {

		if (rootElement == null)
			return null;
		NodeList itemRoot = rootElement.getElementsByTagName(ITEMS);
		// Expects an Items element to exist; only the first one is searched, though nested item
		// descendants of it are included.
		Element itmsCollection = (Element) itemRoot.item(0);
		NodeList itmsList = itmsCollection.getElementsByTagName(ITEM);

		for (int i = 0; i < itmsList.getLength(); i++) {
			// Case-sensitive String.equals on the attribute text, so "A01" does not match "a01".
			if (getElementAttribute((Element) itmsList.item(i), ITEM_CODE)
					.equals(strUserPayCode))
				return (Element) itmsList.item(i);
		}

		return null;
	}

	/**
	 * The parser field is set in the constructor, so after construction this returns the helper's
	 * result for the attribute.
	 */
	public String getElementAttribute(Element ele, String name) {

		if (parser != null) {

			return parser.getElementAttribute(ele, name);
		}
		
		return null;
	}

	/**
	 * 返回所有商品的NodeList 供前台展示
	 */
	public NodeList getXMLItemObjects() {
		// Returns the live DOM list of every item descendant of the first Items element, for the
		// caller to walk.
		if (rootElement == null) {
			return null;
		}
		NodeList itemRoot = rootElement.getElementsByTagName(ITEMS);
		Element itmsCollection = (Element) itemRoot.item(0);
		return itmsCollection.getElementsByTagName(ITEM);
	}

	/**
	 * Searches only the first payProps under the item, and within it the first pay whose payType
	 * matches wins; null when none matches.
	 */
	private Element getXMLPayObject(Element eItemObject, String strSDKType) {
		NodeList payRoot = eItemObject.getElementsByTagName(PAY_PROPS);
		Element payCollection = (Element) payRoot.item(0);
		// Expects the item to contain a payProps element.
		NodeList payList = payCollection.getElementsByTagName(PAY);

		for (int i = 0; i < payList.getLength(); i++) {
			if (getElementAttribute((Element) payList.item(i), PAY_TYPE)
					.equals(strSDKType))
				return (Element) payList.item(i);
		}

		return null;
	}

	/**
	 * Same walk as getXMLPayObject, but returns the channel attribute of the matching pay entry,
	 * or null when no entry matches.
	 */
	private String getXMLPayChannelObject(Element eItemObject, String strSDKType) {
		NodeList payRoot = eItemObject.getElementsByTagName(PAY_PROPS);
		Element payCollection = (Element) payRoot.item(0);
		NodeList payList = payCollection.getElementsByTagName(PAY);

		for (int i = 0; i < payList.getLength(); i++) {
			if (getElementAttribute((Element) payList.item(i), PAY_TYPE)
					.equals(strSDKType))
				return getElementAttribute((Element) payList.item(i),
						PAY_CHANNEL);
		}

		return null;
	}

	/**
	 * First feedback descendant of the item, or null when it has none, since item(0) on an empty
	 * list returns null.
	 */
	private Element getXMLFeedbackObject(Element eItemObject) {
		NodeList feedbackList = eItemObject.getElementsByTagName(FEED_BACK);

		return (Element) feedbackList.item(0);
	}

	/*
	 * 判断本地xml映射文件和服务端映射文件是否需要更新
	 */
	private boolean isXMLNeedUpdate(String orgiXMLVersion, String DestXMLVersion) {

		return false;
	}

	/*
	 * 获取服务器版本
	 */
	private void getServerVersion(String AppID, String APPVer,
								  String ChannelID, String UserProvince) {

	}

	/**
	 * These five getters read top-level values through getXMLNodeValue, so each returns null when
	 * parsing failed.
	 */
	public String getMapperFileVer() {
		return getXMLNodeValue(XML_VERSION);
	}

	public String getAppVer() {
		return getXMLNodeValue(APP_VERSION);
	}

	public String getAppName() {
		return getXMLNodeValue(APP_NAME);
	}

	public String getChannelID() {
		return getXMLNodeValue(CHANNEL_ID);
	}

	public String getAppID() {
		return getXMLNodeValue(APP_ID);
	}

	/**
	 * Section getters from here on take the first section element, then the first child with the
	 * field tag inside it. Starting at the section keeps tags shared by sections apart, such as
	 * ContentName in both MDOConfig and UniPaySmsConfig. Each expects its section to exist.
	 */
	public String getPBAppId() {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName(PB_SDK_CONFIG);
		Element elmnt = (Element) nl.item(0);
		NodeList PB = elmnt.getElementsByTagName(PB_SDK_APPID);
		Element PBAppid = (Element) PB.item(0);
		return parser.getElementValue(PBAppid);
	}

	public String getPBSecret() {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName(PB_SDK_CONFIG);
		Element elmnt = (Element) nl.item(0);
		NodeList PB = elmnt.getElementsByTagName(PB_SDK_SECRET);
		Element PBSecret = (Element) PB.item(0);
		return parser.getElementValue(PBSecret);
	}

	public String getMMKey() {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName(MM_SDK_CONFIG);
		Element elmnt = (Element) nl.item(0);
		NodeList MMKEYList = elmnt.getElementsByTagName(MM_SDK_KEY);
		Element MMKEY = (Element) MMKEYList.item(0);
		return parser.getElementValue(MMKEY);
	}

	public String getMMID() {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName(MM_SDK_CONFIG);
		Element elmnt = (Element) nl.item(0);
		NodeList MMIDList = elmnt.getElementsByTagName(MM_SDK_ID);
		Element MMID = (Element) MMIDList.item(0);
		return parser.getElementValue(MMID);
	}

	public String getMDODeductionNum() {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName(MDO_SDK_CONFIG);
		Element elmnt = (Element) nl.item(0);
		NodeList DEDUCTIONList = elmnt
				.getElementsByTagName(MDO_SDK_DEDUCTION_NUM);
		Element DEDUCTION = (Element) DEDUCTIONList.item(0);
		return parser.getElementValue(DEDUCTION);
	}

	public String getMDOContentIndex() {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName(MDO_SDK_CONFIG);
		Element elmnt = (Element) nl.item(0);
		NodeList MDOContentIndexList = elmnt
				.getElementsByTagName(MDO_SDK_CONTENT_INDEX);
		Element MDOContentIndex = (Element) MDOContentIndexList.item(0);
		return parser.getElementValue(MDOContentIndex);
	}

	public String getMDOContentName() {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName(MDO_SDK_CONFIG);
		Element elmnt = (Element) nl.item(0);
		NodeList MDOContentNameList = elmnt
				.getElementsByTagName(MDO_SDK_CONTENT_NAME);
		Element MDOContentName = (Element) MDOContentNameList.item(0);
		return parser.getElementValue(MDOContentName);
	}

	public String getMDOBusinessName() {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName(MDO_SDK_CONFIG);
		Element elmnt = (Element) nl.item(0);
		NodeList MDOBusinessNameList = elmnt
				.getElementsByTagName(MDO_SDK_BUSSINESS_NAME);
		Element MDOBusinessName = (Element) MDOBusinessNameList.item(0);
		return parser.getElementValue(MDOBusinessName);
	}

	public String getMDOExpenses() {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName(MDO_SDK_CONFIG);
		Element elmnt = (Element) nl.item(0);
		NodeList MDOExpensesList = elmnt.getElementsByTagName(MDO_SDK_EXPENSES);
		Element MDOExpenses = (Element) MDOExpensesList.item(0);
		return parser.getElementValue(MDOExpenses);
	}

	public String getMDOChannel() {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName(MDO_SDK_CONFIG);
		Element elmnt = (Element) nl.item(0);
		NodeList MDOChannelList = elmnt.getElementsByTagName(MDO_SDK_CHANNEL);
		Element MDOChannel = (Element) MDOChannelList.item(0);
		return parser.getElementValue(MDOChannel);
	}

	/**
	 * Starting from UniPayWeb picks its own AppID child rather than the first AppID in the file
	 * that getAppID would return.
	 */
	public String getUniPayWebAppId() {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName("UniPayWeb");
		Element elmnt = (Element) nl.item(0);
		NodeList list = elmnt.getElementsByTagName("AppID");
		Element appId = (Element) list.item(0);
		return parser.getElementValue(appId);
	}

	public String getUniPayWebCpId() {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName("UniPayWeb");
		Element elmnt = (Element) nl.item(0);
		NodeList list = elmnt.getElementsByTagName("CpID");
		Element cpId = (Element) list.item(0);
		return parser.getElementValue(cpId);
	}

	public String getUniPayWebCpCode() {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName("UniPayWeb");
		Element elmnt = (Element) nl.item(0);
		NodeList list = elmnt.getElementsByTagName("CpCode");
		Element cpCode = (Element) list.item(0);
		return parser.getElementValue(cpCode);
	}

	public String getUniPayWebCpName() {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName("UniPayWeb");
		Element elmnt = (Element) nl.item(0);
		NodeList list = elmnt.getElementsByTagName("CpName");
		Element cpName = (Element) list.item(0);
		return parser.getElementValue(cpName);
	}

	public String getUniPayWebCpTel() {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName("UniPayWeb");
		Element elmnt = (Element) nl.item(0);
		NodeList list = elmnt.getElementsByTagName("CpTel");
		Element cpTel = (Element) list.item(0);
		return parser.getElementValue(cpTel);
	}

	public String getUniPayWebGameName() {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName("UniPayWeb");
		Element elmnt = (Element) nl.item(0);
		NodeList list = elmnt.getElementsByTagName("GameName");
		Element gameName = (Element) list.item(0);
		return parser.getElementValue(gameName);
	}

	public String getUniPayWebChannelCode() {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName("UniPayWeb");
		Element elmnt = (Element) nl.item(0);
		NodeList list = elmnt.getElementsByTagName("ChannelCode");
		Element channelCode = (Element) list.item(0);
		return parser.getElementValue(channelCode);
	}

	/**
	 * UniPaySmsConfig reuses the Channel and ContentName tags of MDOConfig; scoping by section
	 * picks this copy.
	 */
	public String getUniPaySmsChannel() {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName("UniPaySmsConfig");
		Element elmnt = (Element) nl.item(0);
		NodeList list = elmnt.getElementsByTagName("Channel");
		Element channel = (Element) list.item(0);
		return parser.getElementValue(channel);
	}

	public String getUniPaySmsContentName() {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName("UniPaySmsConfig");
		Element elmnt = (Element) nl.item(0);
		NodeList list = elmnt
				.getElementsByTagName("ContentName");
		Element contentName = (Element) list.item(0);
		return parser.getElementValue(contentName);
	}

	public String getUniPaySmsCpId() {
		if (rootElement == null)
			return null;
		NodeList nl = rootElement.getElementsByTagName("UniPaySmsConfig");
		Element elmnt = (Element) nl.item(0);
		NodeList list = elmnt
				.getElementsByTagName("CpId");
		Element cpId = (Element) list.item(0);
		return parser.getElementValue(cpId);
	}

	/**
	 * Builds a map of the item's name, price and number plus fields specific to the given SDK
	 * type, read from the item's matching pay entry. Returns null when the code matches no item or
	 * any read fails.
	 */
	public Map<String, String> getPaySDKInfo(String strUserPayCode,
											 int iSDKChannel) {
		// This lookup runs before the try, so only failures after it are turned into a null
		// result.
		Element eItemObject = getXMLItemObject(strUserPayCode);
		Map<String, String> payMap = null;
		Element paySDK = null;
		String itemNameString = null;
		String itemMoneyString = null;
		String itemNumberString = null;
		try {
			// An unknown pay code gives null, not an empty map.
			if (eItemObject == null)
				return null;

			NodeList nlItmeName = eItemObject
					.getElementsByTagName(ITEM_NAME);
			Element elmntItmeName = (Element) nlItmeName.item(0);
			itemNameString = parser.getElementValue(elmntItmeName);

			NodeList nlItmeMoney = eItemObject
					.getElementsByTagName(ITEM_PRICE);
			Element elmntItmeMoney = (Element) nlItmeMoney.item(0);
			itemMoneyString = parser.getElementValue(elmntItmeMoney);

			NodeList nlItmeNumber = eItemObject
					.getElementsByTagName(ITEM_NUMBER);
			Element elmntItmeNumber = (Element) nlItmeNumber.item(0);
			itemNumberString = parser.getElementValue(elmntItmeNumber);

			// Keys equal the values of the public ITEM_* constants.
			payMap = new HashMap<String, String>();
			payMap.put("itemName", itemNameString);
			payMap.put("itemPrice", itemMoneyString);
			payMap.put("itemNumber", itemNumberString);
			// The channel's decimal text, for example 5 becoming "5", is compared with payType;
			// paySDK is null when no pay entry matches.
			paySDK = getXMLPayObject(eItemObject, String.valueOf(iSDKChannel));

			// Every case below reads from paySDK, so a missing pay entry fails inside the try and
			// the whole call returns null. The default case touches nothing, so an unlisted type
			// returns just the three item fields.
			switch (iSDKChannel) {
				case PaymentSdkType.GB_TYPE:
					NodeList nl = paySDK.getElementsByTagName(PAY_CODE);
					Element elmnt = (Element) nl.item(0);
					// The GB and MM cases read the same payCode tag but store it under different
					// keys, billing_index and mm_code.
					payMap.put("billing_index", parser.getElementValue(elmnt));
					break;
				case PaymentSdkType.MM_TYPE:
					NodeList nl1 = paySDK.getElementsByTagName(PAY_CODE);
					Element elmnt1 = (Element) nl1.item(0);
					payMap.put("mm_code", parser.getElementValue(elmnt1));
					break;
				case PaymentSdkType.HF_TYPE:
					NodeList nlMER_ID = paySDK.getElementsByTagName(MER_ID);
					Element elmntMER_ID = (Element) nlMER_ID.item(0);
					payMap.put("merId", parser.getElementValue(elmntMER_ID));
					NodeList nlGOODS_ID = paySDK.getElementsByTagName(GOODS_ID);
					Element elmntGOODS_ID = (Element) nlGOODS_ID.item(0);
					payMap.put("goodsId", parser.getElementValue(elmntGOODS_ID));
					NodeList nlAMOUNT = paySDK.getElementsByTagName(AMOUNT);
					Element elmntAMOUNT = (Element) nlAMOUNT.item(0);
					payMap.put("amount", parser.getElementValue(elmntAMOUNT));
					break;
				case PaymentSdkType.MDO_TYPE:
					NodeList nlCONTENT_ID = paySDK
							.getElementsByTagName(CONTENT_ID);
					Element elmntCONTENT_ID = (Element) nlCONTENT_ID.item(0);
					payMap.put("content_id",
							parser.getElementValue(elmntCONTENT_ID));
					NodeList nlBUSSINESS_INDEX = paySDK
							.getElementsByTagName(BUSSINESS_INDEX);
					Element elmntBUSSINESS_INDEX = (Element) nlBUSSINESS_INDEX
							.item(0);
					payMap.put("bussiness_index",
							parser.getElementValue(elmntBUSSINESS_INDEX));
					NodeList nlPAY_CODE_INDEX = paySDK
							.getElementsByTagName(PAY_CODE_INDEX);
					Element elmntPAY_CODE_INDEX = (Element) nlPAY_CODE_INDEX
							.item(0);
					payMap.put("pay_code_index",
							parser.getElementValue(elmntPAY_CODE_INDEX));
					break;
				case PaymentSdkType.UNIPAY_WEB_TYPE:
					NodeList monthly_list = paySDK
							.getElementsByTagName(MONTHLY);
					Element monthly = (Element) monthly_list.item(0);
					// In this case and the next two, the keys are the tag names themselves, unlike
					// the renamed keys of the HF and MDO cases.
					payMap.put(MONTHLY, parser.getElementValue(monthly));

					NodeList gameaccount_list = paySDK
							.getElementsByTagName("gameaccount");
					Element gameaccount = (Element) gameaccount_list.item(0);
					payMap.put("gameaccount",
							parser.getElementValue(gameaccount));

					NodeList vacmode_list = paySDK
							.getElementsByTagName("vacmode");
					Element vacmode = (Element) vacmode_list.item(0);
					payMap.put("vacmode", parser.getElementValue(vacmode));

					NodeList vaccode_list = paySDK
							.getElementsByTagName("vaccode");
					Element vaccode = (Element) vaccode_list.item(0);
					payMap.put("vaccode", parser.getElementValue(vaccode));
					break;
				case PaymentSdkType.UNIPAY_SMS_TYPE:
					NodeList paycode_list = paySDK
							.getElementsByTagName(PAY_CODE);
					Element paycode = (Element) paycode_list.item(0);
					payMap.put(PAY_CODE, parser.getElementValue(paycode));
					break;

				case PaymentSdkType.EGAME_TYPE:
					// Only the alias child is copied for this type.
					NodeList alias_list = paySDK.getElementsByTagName("alias");
					Element alias = (Element) alias_list.item(0);
					payMap.put("alias", parser.getElementValue(alias));
					break;
				case PaymentSdkType.PB_TYPE:
					// The PB case copies pbname, pbmoney and pbdesc under keys equal to their
					// tags.
					NodeList nlPB_NAME = paySDK.getElementsByTagName("pbname");
					Element elmntPB_NAME = (Element) nlPB_NAME.item(0);
					payMap.put("pbname", parser.getElementValue(elmntPB_NAME));
					NodeList nlPB_MONEY = paySDK
							.getElementsByTagName("pbmoney");
					Element elmntPB_MONEY = (Element) nlPB_MONEY.item(0);
					payMap.put("pbmoney",
							parser.getElementValue(elmntPB_MONEY));
					NodeList nlPB_DESC = paySDK.getElementsByTagName("pbdesc");
					Element elmntPB_DESC = (Element) nlPB_DESC.item(0);
					payMap.put("pbdesc", parser.getElementValue(elmntPB_DESC));
					break;
				default:
					break;
			}

		} catch (Exception e) {
			// Any failure discards the partly filled map and returns null.
			LogTag.error(e.toString());
			return null;
		}

		return payMap;
	}

	/**
	 * Returns the same three item fields as getPaySDKInfo, without any SDK lookup; null when the
	 * code matches no item or a read fails.
	 */
	public Map<String, String> getPaySdkItemInfo(String payCode) {
		LogTag.debug("getPaySdkItemInfo(): payCode=" + payCode);
		Element eItemObject = getXMLItemObject(payCode);
		Map<String, String> payMap = null;
		try {
			if (eItemObject == null)
				return null;

			NodeList nlItmeName = eItemObject
					.getElementsByTagName(ITEM_NAME);
			Element elmntItmeName = (Element) nlItmeName.item(0);
			String itemNameString = parser.getElementValue(elmntItmeName);

			NodeList nlItmeMoney = eItemObject
					.getElementsByTagName(ITEM_PRICE);
			Element elmntItmeMoney = (Element) nlItmeMoney.item(0);
			String itemMoneyString = parser.getElementValue(elmntItmeMoney);

			NodeList nlItmeNumber = eItemObject
					.getElementsByTagName(ITEM_NUMBER);
			Element elmntItmeNumber = (Element) nlItmeNumber.item(0);
			String itemNumberString = parser.getElementValue(elmntItmeNumber);

			payMap = new HashMap<String, String>();
			payMap.put("itemName", itemNameString);
			payMap.put("itemPrice", itemMoneyString);
			payMap.put("itemNumber", itemNumberString);

		} catch (Exception e) {
			LogTag.error(e.toString());
			return null;
		}
		return payMap;
	}

	/**
	 * Returns the raw pay element, so callers can read fields this class does not name through
	 * getElementValue or setMapValue; null when the item or pay entry is missing or a lookup
	 * fails.
	 */
	public Element getPaySDKElement(String strUserPayCode, int sdkType) {
		Element eItemObject = getXMLItemObject(strUserPayCode);

		try {
			if (eItemObject == null)
				return null;

			return getXMLPayObject(eItemObject, String.valueOf(sdkType));
		} catch (Exception e) {
			LogTag.error(e.toString());
		}

		return null;
	}

	/**
	 * Returns the channel attribute of the item's pay entry for this SDK type; null when the item
	 * is missing, no entry matches, or a lookup fails.
	 */
	public String getPaySDKChannel(String strUserPayCode, int sdkType) {
		Element eItemObject = getXMLItemObject(strUserPayCode);

		try {
			if (eItemObject == null)
				return null;

			return getXMLPayChannelObject(eItemObject,
					String.valueOf(sdkType));
		} catch (Exception e) {
			LogTag.error(e.toString());
		}

		return null;
	}

	/**
	 * Reads the first descendant of ele with this tag, so a tag nested deeper still matches when
	 * it comes first in document order.
	 */
	public String getElementValue(String tag, Element ele) {
		NodeList nl = ele.getElementsByTagName(tag);
		Element elmnt = (Element) nl.item(0);
		return parser.getElementValue(elmnt);
	}

	/**
	 * Stores the value under the tag itself as key; for example, setMapValue(pay, "alias", map)
	 * fills map["alias"] from the pay element's alias child.
	 */
	public void setMapValue(Element paySdk, String tag, Map<String, String> payMap) {
		NodeList nl = paySdk.getElementsByTagName(tag);
		Element elmnt = (Element) nl.item(0);
		payMap.put(tag, parser.getElementValue(elmnt));
	}

	/**
	 * Precondition: the pay code must match an item that contains a feedback element. Nothing here
	 * checks for null or catches failures, so exceptions reach the caller.
	 */
	public Map<String, String> getPayFeedback(String strUserPayCode) {
		Element eItemObject = getXMLItemObject(strUserPayCode);
		Element feedback = getXMLFeedbackObject(eItemObject);
		// Keys equal the child tag names; a missing child still gets an entry holding whatever the
		// parser helper returns for a null element.
		Map<String, String> feedbackMap = new HashMap<String, String>();

		NodeList nlFEED_BACK_ITEM_NAME = feedback
				.getElementsByTagName("feedbackItemName");
		Element elmntFEED_BACK_ITEM_NAME = (Element) nlFEED_BACK_ITEM_NAME
				.item(0);
		feedbackMap.put("feedbackItemName",
				parser.getElementValue(elmntFEED_BACK_ITEM_NAME));

		NodeList nlFEED_BACK_ITEM_CODE = feedback
				.getElementsByTagName("feedbackItemCode");
		Element elmntFEED_BACK_ITEM_CODE = (Element) nlFEED_BACK_ITEM_CODE
				.item(0);
		feedbackMap.put("feedbackItemCode",
				parser.getElementValue(elmntFEED_BACK_ITEM_CODE));

		NodeList nlFEED_BACK_ITEM_NUMBER = feedback
				.getElementsByTagName("feedbackItemNumber");
		Element elmntFEED_BACK_ITEM_NUMBER = (Element) nlFEED_BACK_ITEM_NUMBER
				.item(0);
		feedbackMap.put("feedbackItemNumber",
				parser.getElementValue(elmntFEED_BACK_ITEM_NUMBER));

		return feedbackMap;
	}

}
