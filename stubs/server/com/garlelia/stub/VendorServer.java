/*
 * Stand-in for the vendor's payment server, which cannot be had here. A small HTTP server on
 * 127.0.0.1 for the tests and the example: it answers the commands that CkSdkHttpClient posts
 * (0 the SDK type it was told for an app, 1 a new pay id, 2 a pay id's status, 3 to 8 recorded and
 * acknowledged) and keeps every request it received.
 */
package com.garlelia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VendorServer {
	/** The SDK type answered for an app the server was told nothing of (PaymentSdkType.UNKNOWN). */
	public static final int UNKNOWN = 256;

	private final Map<String, Integer> sdkTypes = new ConcurrentHashMap<String, Integer>();
	private final Map<String, Integer> payIds = new ConcurrentHashMap<String, Integer>();
	private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private HttpServer server;

	/**
	 * Starts on a free port of 127.0.0.1 and points the system property ck.server at it.
	 */
	public VendorServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("ck.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/sdk");
		return this;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("ck.server");
	}

	/** Tells the server which SDK type command 0 answers for the app. */
	public void setSdkType(String appId, int sdkType) {
		sdkTypes.put(appId, sdkType);
	}

	/** The parameters of every request received so far, oldest first. */
	public List<Map<String, String>> requests() {
		synchronized (requests) {
			return new ArrayList<Map<String, String>>(requests);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		requests.add(params);
		String answer;
		int command = Integer.parseInt(params.getOrDefault("command", "-1"));
		switch (command) {
		case 0:
			Integer type = sdkTypes.get(String.valueOf(params.get("app_id")));
			answer = "{\"sdk_type\":" + (type == null ? UNKNOWN : type) + "}";
			break;
		case 1:
			String payId = "P" + (payIds.size() + 1);
			payIds.put(payId, 1);
			answer = "{\"payid\":\"" + payId + "\"}";
			break;
		case 2:
			Integer status = payIds.get(String.valueOf(params.get("payid")));
			answer = "{\"payid\":" + (status == null ? -1 : status) + "}";
			break;
		default:
			answer = command >= 3 && command <= 8 ? "{\"result\":0}" : null;
			break;
		}
		byte[] body = (answer == null ? "{\"error\":\"unknown command\"}" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(answer == null ? 400 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}
