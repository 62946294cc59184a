/*
 * Exercises CkService through its binder under Robolectric. bind() builds the service, wraps its
 * onBind result with ICkService.Stub.asInterface and registers a Client that logs each callback as
 * a string, so tests can wait on that log. The tests check four things. The SDK type the vendor
 * server returns is stored per app id and pushed to clients as an init callback. A failed post is
 * handed back through onSaveLogFile, and connectivity broadcasts reach only registered clients.
 * Start command 10 makes the service stop itself, and CkDBHelper encrypts rows and upgrades only
 * from version 1.
 */
package com.garlelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.garlelia.db.CkDBHelper;
import com.garlelia.db.CkDBHelper.AppInfoColumns;
import com.garlelia.db.CkDBManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CkServiceTest extends SdkHarness {

	/** A client of the service that records its callbacks. */
	static class Client extends ICallback.Stub {
		/**
		 * The list is synchronized so that callbacks added by the service and the contains checks
		 * that waitFor runs do not race.
		 */
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

		public void onNetworkConnectivityChanged() {
			calls.add("network");
		}

		public void onInitPaymentSdk(int sdkType) {
			calls.add("init " + sdkType);
		}

		public void onSaveLogFile(int command, String json) {
			calls.add("save " + command + " " + json);
		}
	}

	private static AppInfo appInfo(String appId) {
		AppInfo info = new AppInfo();
		info.setAppId(appId);
		info.setAppName("Game " + appId);
		info.setAppChannel("20001");
		return info;
	}

	/**
	 * Builds a fresh service on each call and sets the inherited service and binder fields, so a
	 * test calls it before touching binder; unlike initialize, it does not register the service
	 * for bindService.
	 */
	private Client bind() throws Exception {
		Intent intent = new Intent(ICkService.class.getName());
		service = Robolectric.buildService(CkService.class, intent).create().get();
		binder = ICkService.Stub.asInterface(service.onBind(intent));
		Client client = new Client();
		binder.registerCallback(client);
		return client;
	}

	@Test
	public void theServerTypeIsKeptPerAppAndSentToTheClients() throws Exception {
		Client client = bind();
		assertEquals(CkGlobalSetting.CK_SDK_VERSION, binder.getCkSdkVersion());
		// The server is primed with type 3 for app "7" before addAppInfo, so an "init 3" callback
		// shows the type made the full round trip; the first request carries the app name built by
		// appInfo, "Game 7".
		server.setSdkType("7", 3);
		binder.addAppInfo(appInfo("7"));
		waitFor(() -> client.calls.contains("init 3"));
		assertEquals("Game 7", server.requests().get(0).get(AppInfo.APP_NAME));
		assertEquals(3, binder.getPaymentSdkType(appInfo("7")));
		// App "8" was never sent, so the service answers 256 for it.
		assertEquals(256, binder.getPaymentSdkType(appInfo("8")));

		// Sending the same app again after the server switched to 102 replaces the stored type
		// instead of keeping 3.
		server.setSdkType("7", 102);
		binder.addAppInfo(appInfo("7"));
		waitFor(() -> client.calls.contains("init 102"));
		assertEquals(102, binder.getPaymentSdkType(appInfo("7")));
	}

	@Test
	public void aFailedPostIsHandedBackAndConnectivityIsTold() throws Exception {
		Client client = bind();
		// A post to the running server is counted as one command-5 request and raises no client
		// callback.
		binder.doPost("log", 5, "{\"log\":[]}");
		idle();
		assertEquals(1, commands(5));
		assertTrue(client.calls.isEmpty());

		// With the server stopped and the URL on a closed port, the same post fails and its
		// command and JSON come back through onSaveLogFile.
		stopServerForAWhile();
		binder.doPost("log", 5, "{\"log\":[]}");
		waitFor(() -> client.calls.contains("save 5 {\"log\":[]}"));
		server.start();

		// CONNECTIVITY_ACTION reaches the client as onNetworkConnectivityChanged; after
		// unregisterCallback a second broadcast must leave the count at exactly one.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> client.calls.contains("network"));
		binder.unregisterCallback(client);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(1, Collections.frequency(client.calls, "network"));
	}

	@Test
	public void startCommand10StopsTheService() {
		// Only the value 10 in the "command" extra makes the service stop itself; an intent
		// without the extra leaves it running.
		Intent intent = new Intent(ICkService.class.getName()).putExtra("command", 10);
		CkService stopped = Robolectric.buildService(CkService.class, intent).create().startCommand(0, 1).get();
		assertTrue(shadowOf(stopped).isStoppedBySelf());
		CkService running = Robolectric.buildService(CkService.class, new Intent()).create().startCommand(0, 1).get();
		assertFalse(shadowOf(running).isStoppedBySelf());
	}

	@Test
	public void appInfoRowsAreStoredEncrypted() {
		CkDBHelper db = new CkDBHelper(app);
		CkDBManager.initializeInstance(db);
		ContentValues values = new ContentValues();
		values.put(AppInfoColumns.APP_ID, "42");
		values.put(AppInfoColumns.SDK_TYPE, 1);
		assertNotEquals(-1, db.insert(AppInfoColumns.TABLE_NAME, null, values));

		// Reading the table raw, past the helper, shows app_id is not stored as "42" and sdk_type
		// decrypts to the text "1", so insert encrypts each value, integers as their decimal text.
		Cursor raw = db.getReadableDatabase().rawQuery("SELECT app_id, sdk_type FROM app_info", null);
		raw.moveToFirst();
		assertNotEquals("42", raw.getString(0));
		assertEquals("1", db.decrypt(raw.getString(1)));
		raw.close();

		values.put(AppInfoColumns.SDK_TYPE, 2);
		// update, query and delete find the row by the plain id "42", so callers pass where
		// arguments unencrypted.
		assertEquals(1, db.update(AppInfoColumns.TABLE_NAME, values, "app_id=?", new String[] { "42" }));
		Cursor c = db.query(AppInfoColumns.TABLE_NAME, new String[] { AppInfoColumns.SDK_TYPE }, "app_id=?",
				new String[] { "42" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("2", db.decrypt(c.getString(0)));
		c.close();
		// Deleting an id that is absent returns 0 rows rather than failing.
		assertEquals(0, db.delete(AppInfoColumns.TABLE_NAME, "app_id=?", new String[] { "43" }));
		assertEquals(1, db.delete(AppInfoColumns.TABLE_NAME, "app_id=?", new String[] { "42" }));
	}

	@Test
	public void version1IsUpgradedAndOtherVersionsAreRefused() {
		CkDBHelper db = new CkDBHelper(app);
		// An in-memory table with only _id and app_id and one row plays a version-1 database.
		SQLiteDatabase sql = SQLiteDatabase.create(null);
		sql.execSQL("CREATE TABLE app_info(_id INTEGER PRIMARY KEY, app_id TEXT)");
		sql.execSQL("INSERT INTO app_info(app_id) VALUES('old')");
		db.onUpgrade(sql, 1, 2);
		// After upgrading from 1 to 2 the switch_interval column can be selected and the table
		// holds no rows, so the old row is not carried over.
		Cursor c = sql.rawQuery("SELECT switch_interval FROM app_info", null);
		assertEquals(0, c.getCount());
		c.close();
		// Upgrading from version 0 throws IllegalStateException.
		try {
			db.onUpgrade(sql, 0, 2);
			fail("version 0 has no upgrade");
		} catch (IllegalStateException expected) {
		}
	}
}
