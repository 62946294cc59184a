/*
 * Gathers device, SIM, network and payment facts and returns most of them as strings ready for
 * reporting. The constructor fetches the telephony and connectivity services, builds a uid parser
 * on "uid_info.xml" and reads the item-mapping asset into a CkItemMapping; the uid and app getters
 * delegate to those two objects. Most SIM getters check that the SIM is READY and otherwise return
 * a fixed default. Payment getters ask the PaymentSdkFactory singleton's current SDK on every
 * call, so they reflect its latest state. getProvinceCode turns the SIM serial number into a
 * province number through parseIccId, which picks one of three parsers by the digits after the
 * prefix.
 */
package com.garlelia;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.garlelia.payment.PaymentResult;
import com.garlelia.payment.PaymentSdkFactory;
import com.garlelia.util.CkItemMapping;
import com.garlelia.util.LogTag;
import com.garlelia.util.UidXmlParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CkDeviceInfo {
    /**
     * These public fields start as empty strings or zero; the getters below compute fresh values
     * on each call and never store into them.
     */
    public String mac = "";
    public String tel = "";
    public String imei = "";
    public String imsi = "";
    public String iccid = "";
    public int smsCardState = 0;
    public int deviceWidth = 0;
    public int deviceHeight = 0;
    public int netStatus = 0;
    private Context mContext;
    private TelephonyManager tm;
    private ConnectivityManager mConnectMgr;
    private UidXmlParser mUidParser;
    private CkItemMapping mCkItemMapping;

    public CkDeviceInfo(Context context) {
        mContext = context;
        tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        mConnectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The uid parser reads the named file; getUID and getUIDGenTime return its results
        // unchanged.
        mUidParser = new UidXmlParser(context, "uid_info.xml");

        AssetManager am = context.getResources().getAssets();
        // Only the asset open and parse sit in this try: on an IOException mCkItemMapping stays
        // null, and every getter that uses it then throws NullPointerException.
        try {
            InputStream inputStream = am.open(CkGlobalSetting.ITEM_MAPPER);
            mCkItemMapping = new CkItemMapping(inputStream);
        }catch(IOException e) {
            LogTag.error(e.toString());
        }
    }

    public CkItemMapping getCkItemMapping() {
        return mCkItemMapping;
    }

    /**
     * Only an active mobile or Wi-Fi network counts, so any other active network type reports not
     * connected, as does having no active network.
     */
    private boolean isNetworkConnected() {
        NetworkInfo netInfo = mConnectMgr.getActiveNetworkInfo();
        if (netInfo != null &&
                (netInfo.getType() == ConnectivityManager.TYPE_MOBILE ||
                netInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
            return true;
        }
        return false;
    }
    
    private String getUploadTime() {
    	// Returns the payment SDK's begin time as a decimal string; getRecordTime and getPayTime
    	// return the same value.
    	long beginPayTime = PaymentSdkFactory.getInstance().getPaymentSdk().getBeginPaymentTime();
    	return String.valueOf(beginPayTime);
    }

    public String getUID() {
    	return mUidParser.getUid();
    }

    public String getSDKSig() {
        // A fixed value, independent of the device.
        return "255";
    }

    public String getUIDGenTime() {
    	return mUidParser.getUidTime();
    }

    public String getAppID() {
    	return mCkItemMapping.getAppID();
    }

    public String getSDKVer() {
        return CkGlobalSetting.CK_SDK_VERSION;
    }

    public String getAppName() {
        return mCkItemMapping.getAppName();
    }

    public String getAppVer() {
        return mCkItemMapping.getAppVer();
    }

    public String getPackgeName() {
        return mContext.getPackageName();
    }

    public String getAndroidID() {
        // Tries the secure settings table first; if that throws it falls back to the system table,
        // and if both throw the result is the empty string.
        String androidID = "";
        try {
        	androidID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch(Exception e) {
        	try {
        		androidID = Settings.System.getString(mContext.getContentResolver(), Settings.System.ANDROID_ID);
        	} catch(Exception e2) {
        		// nothing to do
        	}
        }
        return androidID;
    }

    public String getOSVer() {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getDeviceName() {
        return android.os.Build.DEVICE;
    }

    public String getImei() {
        String strImei = "";
        // Reads the device id, the IMEI of a GSM phone. It returns "" unless the SIM is READY.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            strImei = tm.getDeviceId();
        }
        return strImei;
    }

    public String getMac() {
        // Stays "0" when the Wi-Fi service or its connection info is missing; otherwise colons are
        // stripped, so six colon-separated pairs become a twelve-character string, and a null or
        // empty address is returned as it is.
        String macAdress = "0";
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if(wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                macAdress = info.getMacAddress();
                if(!TextUtils.isEmpty(macAdress)) {
                    macAdress = macAdress.replace(":", "");
                }
            }
        }
        return macAdress;
    }

    public boolean getRootStatus() {
        // Root is judged only by whether an su binary exists at one of the two paths; an exception
        // while checking leaves the result false.
        boolean isRoot = false;
        try {
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())){
                isRoot = false;
            } else {
                isRoot = true;
            }
        } catch (Exception e) {
            LogTag.error(e.toString());
        }
        return isRoot;
    }

    public String getSimType() {
        // Starts at OPERATOR_UNKNOWN, so a SIM that is not ready, a null operator or an unlisted
        // code gives "-1"; for example "46001" matches the second branch and returns "1".
        int nType = CkGlobalSetting.OPERATOR_UNKNOWN;
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String str = tm.getSimOperator();
            if (str != null) {
                if (str.equals("46000")
                        || str.equals("46002")
                        || str.equals("46007")) {
                    nType = CkGlobalSetting.OPERATOR_CMCC;
                } else if (str.equals("46001")) {
                    nType = CkGlobalSetting.OPERATOR_CUCC;
                } else if (str.equals("46003")) {
                    nType = CkGlobalSetting.OPERATOR_CTCC;
                }
            }

        }
        return String.valueOf(nType);
    }

    public String getNetType() {
        // Phone types other than GSM and CDMA, or a SIM that is not ready, give the empty string.
        String strNetType = "";
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            int nPhoneType = tm.getPhoneType();
            if (nPhoneType == TelephonyManager.PHONE_TYPE_GSM) {
                strNetType = "GSM";
            } else if (nPhoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                strNetType = "CDMA";
            }
        }
        return strNetType;
    }

    public String getIccId() {
        String strIccid = "";
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            strIccid = tm.getSimSerialNumber();
        }
        return strIccid;
    }

    public String getImsi() {
        String strSubID = "";
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            strSubID = tm.getSubscriberId();
        }
        return strSubID;
    }

    public String getRoam() {
        // "1" only when the SIM is ready and the network is roaming; every other case gives "0".
        int nRoam = 0;
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            boolean bRoaming = tm.isNetworkRoaming();
            if (bRoaming) {
                nRoam = 1;
            } else {
                nRoam = 0;
            }
        }
        return String.valueOf(nRoam);
    }

    public String getCountryCode() {
        String strCountryIso = "";
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            strCountryIso = tm.getSimCountryIso();
        }
        return strCountryIso;
    }

    public String getProvinceCode() {
        // "-1" when the SIM is not ready; otherwise parseIccId's number is formatted as a string.
        String strProvinceCode = "-1";
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            strProvinceCode = tm.getSimSerialNumber();
            int nProvince = parseIccId(strProvinceCode);
            String strAreaCode = "";

            // Single digits get a leading zero so codes are two characters: 5 becomes "05", 12
            // stays "12", and -1 stays "-1" because the range excludes it.
            if (nProvince > -1 && nProvince < 10) {
                strAreaCode = "0" + String.valueOf(nProvince);
            } else {
                strAreaCode = String.valueOf(nProvince);
            }

            strProvinceCode = strAreaCode;
        }
        return strProvinceCode;
    }

    public String getCellLocation() {
        int nCellId = 0;
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            int nPhoneType = tm.getPhoneType();
            if (nPhoneType == TelephonyManager.PHONE_TYPE_GSM) {
                // Each cast assumes the location type matches the reported phone type; a mismatch
                // would throw ClassCastException. nCellId is the GSM cell id or the CDMA base
                // station id, with 0 when unavailable.
                GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
                if (location != null) {
                    nCellId = location.getCid();
                }
            } else if (nPhoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                CdmaCellLocation location = (CdmaCellLocation) tm.getCellLocation();
                if (location != null) {
                    nCellId = location.getBaseStationId();
                }
            }
        }
        // Returns "0" when the SIM is not ready, the phone type is neither GSM nor CDMA, or no
        // location is available.
        return String.valueOf(nCellId);
    }

    public String getRecordTime() {
    	long beginPayTime = PaymentSdkFactory.getInstance().getPaymentSdk().getBeginPaymentTime();
    	return String.valueOf(beginPayTime);
    }

    public String getRecordNetStatus() {
    	// Reports "1" or "0" using the mobile-or-Wi-Fi rule of isNetworkConnected.
    	if(isNetworkConnected()) {
    		return String.valueOf(1);
    	} else {
    		return String.valueOf(0);
    	}
    }

    public String getPayTime() {
        long beginPayTime = PaymentSdkFactory.getInstance().getPaymentSdk().getBeginPaymentTime();
        return String.valueOf(beginPayTime);
    }

    public String getOrderId() {
    	PaymentResult result = PaymentSdkFactory.getInstance().getPaymentSdk().getPayResult();
    	if (result == null) {
    		return "";
    	}
    	return result.getPayCode();
    }

    public String getPayCode() {
    	PaymentResult result = PaymentSdkFactory.getInstance().getPaymentSdk().getPayResult();
    	if (result == null) {
    		return "";
    	}
    	return result.getPayCode();
    }

    public String getPayResult() {
    	// Both a result object and a finished payment are required; otherwise the empty string is
    	// returned, even when a result already exists.
    	PaymentResult result = PaymentSdkFactory.getInstance().getPaymentSdk().getPayResult();
    	if (result == null) {
    		return "";
    	}
    	if(!PaymentSdkFactory.getInstance().getPaymentSdk().isPayDone()) {
    		return "";
    	}
    	return String.valueOf(result.getPayResult());
    }

    public String getPayResultParam() {
        PaymentResult result = PaymentSdkFactory.getInstance().getPaymentSdk().getPayResult();
        if (result == null) {
            return "";
        }
        if(!PaymentSdkFactory.getInstance().getPaymentSdk().isPayDone()) {
            return "";
        }
        return result.getReason();
    }

    public String getPayResultTime() {
        // The end time is formatted only after the payment is done; SimpleDateFormat uses the
        // device's default locale and time zone, so the same instant can print differently on
        // different devices.
        if(!PaymentSdkFactory.getInstance().getPaymentSdk().isPayDone()) {
            return "";
        }
        long endPayTime = PaymentSdkFactory.getInstance().getPaymentSdk().getEndPaymentTime();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(endPayTime));
    }

    public String getMonthly() {
        // Empty string without a result; otherwise the monthly value converted with
        // String.valueOf.
        PaymentResult result = PaymentSdkFactory.getInstance().getPaymentSdk().getPayResult();
        if (result == null) {
            return "";
        }
        return String.valueOf(result.getMonthly());
    }

    public String getPayType() {
        PaymentResult result = PaymentSdkFactory.getInstance().getPaymentSdk().getPayResult();
        if (result == null) {
            return "";
        }
        return String.valueOf(result.getSdkType());
    }

    public String getPayChannelNum() {
        // Comes from the item mapping rather than the payment result, so it is available before
        // any payment.
        return mCkItemMapping.getChannelID();
    }

    public String getPayChannel() {
        PaymentResult result = PaymentSdkFactory.getInstance().getPaymentSdk().getPayResult();
        if (result == null) {
            return "";
        }
        // The pay SDK channel is looked up by the result's pay code and SDK type together; a
        // missing entry comes back null and is turned into the empty string.
        String channel = mCkItemMapping.getPaySDKChannel(result.getPayCode(), result.getSdkType());
        if (channel == null) {
            channel = "";
        }
        return channel;
    }
    
    private int parseIccId(String strIccid) {
        // Gives -1 for null or empty input. For a serial starting "8986", the two characters at
        // indices 4-5 choose the parser for the rest from index 6 on, and any other pair gives 0;
        // for example "8986" + "03" + rest calls parseCtcc(rest). Any other prefix passes the
        // four-character prefix to parseCmcc, whose longer-than-four check makes it return -1.
        int nResult = -1; 
        if(null != strIccid && strIccid.length() > 0) {
        	String strTemp = strIccid.substring(0, 4);
            if(strTemp.equals("8986")) {
            	strTemp = strIccid.substring(4, 6);
            	if(strTemp.equals("00") || strTemp.equals("02") || strTemp.equals("07")) {
            		strTemp = strIccid.substring(6, strIccid.length());
            		nResult = parseCmcc(strTemp);
            	} else if(strTemp.equals("01")) {
            		strTemp = strIccid.substring(6, strIccid.length());
            		nResult = parseCncc(strTemp);
            	} else if(strTemp.equals("03")) {
            		strTemp = strIccid.substring(6, strIccid.length());
            		nResult = parseCtcc(strTemp);
            	} else {
            		nResult = 0;
            	}
            } else {
            	nResult = parseCmcc(strTemp); 
            }
        }

        return nResult;
    }
    
    private int parseCmcc(String strID) {
    	// Needs more than four characters and parses the two characters at indices 2-3, so
    	// "0012345" gives 12; non-digits are logged and leave -1.
    	int nResult = -1;
    	if(null != strID && strID.length() > 4) {
    		String strTemp = strID.substring(2, 4);
    		try {
    			nResult = Integer.parseInt(strTemp);
    		} catch(Exception e) {
				LogTag.error(e.toString());
    		}
    	}
    	
    	return nResult;
    }
    
    private int parseCncc(String strID) {
    	// Needs at least six characters. The character at index 2 decides which pair is read: '8'
    	// selects indices 3-4, anything else selects 4-5. For example, in "00813000" index 2 is
    	// '8', the pair is "13", and the result is 2.
    	int nResult = -1;
    	int nTemp = -1;
    	if(null != strID && strID.length() >= 6) {
    		String strTemp = strID.substring(2, 3);
    		if(strTemp.equals("8"))
    			strTemp = strID.substring(3, 5);
    		else
    			strTemp = strID.substring(4, 6);
    		
    		try {
    			// A parse failure leaves nTemp at -1, which matches no code and so yields 0, not
    			// -1.
    			nTemp = Integer.parseInt(strTemp);
    		} catch(Exception e) {
				LogTag.error(e.toString());
    		}
    		
    		// The 31 listed codes map one-to-one onto the results 1 through 31; an unlisted code
    		// gives 0.
    		if(10 == nTemp) {
    			nResult = 5;
    		} else if(11 == nTemp) {
    			nResult = 1;
    		} else if(13 == nTemp) {
    			nResult = 2;
    		} else if(17 == nTemp) {
     			nResult = 15;
    		} else if(18 == nTemp) {
     			nResult = 3;
    		} else if(19 == nTemp) {
     			nResult = 4;
    		} else if(30 == nTemp) {
     			nResult = 12;
    		} else if(31 == nTemp) {
     			nResult = 9;
    		} else if(34 == nTemp) {
     			nResult = 10;
    		} else if(36 == nTemp) {
     			nResult = 11;
    		} else if(38 == nTemp) {
     			nResult = 13;
    		} else if(50 == nTemp) {
     			nResult = 21;
    		} else if(51 == nTemp) {
     			nResult = 19;
    		} else if(59 == nTemp) {
     			nResult = 20;
    		} else if(70 == nTemp) {
     			nResult = 28;
    		} else if(71 == nTemp) {
     			nResult = 17;
    		} else if(74 == nTemp) {
     			nResult = 18;
    		} else if(75 == nTemp) {
     			nResult = 14;
    		} else if(76 == nTemp) {
     			nResult = 16;
    		} else if(79 == nTemp) {
     			nResult = 25;
    		} else if(81 == nTemp) {
     			nResult = 22;
    		} else if(83 == nTemp) {
     			nResult = 31;
    		} else if(84 == nTemp) {
     			nResult = 26;
    		} else if(85 == nTemp) {
     			nResult = 23;
    		} else if(86 == nTemp) {
     			nResult = 24;
    		} else if(87 == nTemp) {
     			nResult = 27;
    		} else if(88 == nTemp) {
       			nResult = 29;
     		} else if(89 == nTemp) {
       			nResult = 30;
     		} else if(90 == nTemp) {
       			nResult = 7;
     		} else if(91 == nTemp) {
      			nResult = 6;
      		} else if(97 == nTemp) {
      			nResult = 8;
    		} else {
    			nResult = 0;
    		}
    	}
    	return nResult;
    }
    
    private int parseCtcc(String strID) {
    	// Parses the three characters at indices 4-6 as a number, so a leading zero matters: "021"
    	// becomes 21, which is why single values such as 20 through 29 sit beside the three-digit
    	// ranges. For example, "0000350" reads 350, falls in 349-359, and gives 4.
    	int nResult = -1;
    	int nTemp = -1;
    	if(null != strID && strID.length() >= 6) {
    		String strTemp = strID.substring(4, 7);
    		try {
    			// As in parseCncc, a parse failure leaves nTemp at -1, which falls through to the
    			// final 0.
    			nTemp = Integer.parseInt(strTemp);
    		} catch(Exception e) {
				LogTag.error(e.toString());
    		}
    		
    		// The branches are tested in order and the first match wins; a value covered by no
    		// single value or range gives 0.
    		if(10 == nTemp) {
    			nResult = 1;
    		} else if(21 == nTemp) {
    			nResult = 9;
    		} else if(22 == nTemp) {
     			nResult = 2;
    		} else if(23 == nTemp) {
     			nResult = 31;
    		} else if(310 <= nTemp && 340 >= nTemp ) {
    			nResult = 3;
    		} else if(349 <= nTemp && 359 >= nTemp) {
     			nResult = 4;
    		} else if(470 <= nTemp && 483 >= nTemp) {
     			nResult = 5;
    		} else if((410 <= nTemp && 429 >= nTemp ) || 24==nTemp) {
     			nResult = 6;
    		} else if(431 <= nTemp && 448 >= nTemp ) {
     			nResult = 7;
    		} else if(451 <= nTemp && 469 >= nTemp ) {
     			nResult = 8;
    		} else if((510 <= nTemp && 527 >= nTemp)||25 == nTemp) {
     			nResult = 10;
    		} else if(570 <= nTemp && 580 >= nTemp  ) {
     			nResult = 11;
    		} else if(550 <= nTemp && 566 >= nTemp  ) {
     			nResult = 12;
    		} else if(591 <= nTemp && 599 >= nTemp ) {
     			nResult = 13;
    		} else if((790 <= nTemp && 799 >= nTemp)||701==nTemp ) {
     			nResult = 14;
    		} else if((530 <= nTemp && 546 >= nTemp)||(631 <= nTemp && 635 >= nTemp ) ) {
     			nResult = 15;
    		} else if(370 <= nTemp && 398 >= nTemp  ) {
     			nResult = 16;
    		} else if((710 <= nTemp && 728 >= nTemp)||27 == nTemp  ) {
     			nResult = 17;
    		} else if(730 <= nTemp && 746 >= nTemp  ) {
     			nResult = 18;
    		} else if((660 <= nTemp && 668 >= nTemp)||(750 <= nTemp && 769 >= nTemp) ||20 == nTemp  ) {
     			nResult = 19;
    		}else if(770 <= nTemp && 779 >= nTemp  ) {
     			nResult = 20;
    		}  else if(898 == nTemp  ) {
     			nResult = 21;
    		} else if((812 <= nTemp && 839 >= nTemp)||28==nTemp ) {
     			nResult = 22;
    		} else if(851 <= nTemp && 859 >= nTemp  ) {
     			nResult = 23;
    		} else if((691 <= nTemp && 692 >= nTemp)||(870 <= nTemp && 888 >= nTemp) ) {
     			nResult = 24;
    		} else if(891 <= nTemp && 897 >= nTemp  ) {
     			nResult = 25;
    		} else if((910 <= nTemp && 919 >= nTemp) ||29==nTemp ) {
     			nResult = 26;
    		} else if(930 <= nTemp && 943 >= nTemp ) {
     			nResult = 27;
    		} else if(951 <= nTemp && 955 >= nTemp  ) {
     			nResult = 29;
    		} else if(970 <= nTemp && 979 >= nTemp  ) {
     			nResult = 28;
    		} else if((901 <= nTemp && 909 >= nTemp) ||(990 <= nTemp && 999 >= nTemp) ) {
     			nResult = 30;
    		} else {
    			nResult = 0;
    		}
    	}
    	return nResult;
    }

}
