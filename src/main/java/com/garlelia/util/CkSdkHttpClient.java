package com.garlelia.util;

import com.garlelia.CkGlobalSetting;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Posts the SDK's commands to the vendor server: CkGlobalSetting.DEFAULT_SERVER_ADDRESS, or the
 * address that the system property "ck.server" names.
 */
public class CkSdkHttpClient {
	public static final String SERVER_PROPERTY = "ck.server";
	public static final String COMMAND = "command";

	/**
	 * One client shared by every command.
	 */
	private static AsyncHttpClient sClient = new AsyncHttpClient();

	public static void doCommand(int cmd, RequestParams params, AsyncHttpResponseHandler handler) {
		// The property is read on each call, so setting it redirects the commands that follow.
		String url = System.getProperty(SERVER_PROPERTY, CkGlobalSetting.DEFAULT_SERVER_ADDRESS);
		// Writes into the caller's params; a "command" entry already there is replaced.
		params.put(COMMAND, String.valueOf(cmd));
		LogTag.debug("doCommand(): " + url + " " + params);
		sClient.post(url, params, handler);
	}
}
