package com.garlelia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.garlelia.payment.PaymentCallback;
import com.garlelia.payment.PaymentResult;
import com.garlelia.stub.VendorServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Plays Android's part for the SDK: the game's Activity, the device's SIM and ANDROID_ID, the CK
 * service behind bindService, and the vendor server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkHarness {
	protected static final String ANDROID_ID = "0123456789abcdef";
	protected static final String APP_ID = "10001";
	protected static final String IMEI = "861234567890123";

	protected Application app;
	protected Activity activity;
	protected CkService service;
	protected ICkService binder;
	protected VendorServer server;
	/**
	 * CkSdkApi is one instance shared across tests, so state such as debug mode carries over from
	 * earlier tests.
	 */
	protected final CkSdkApi api = CkSdkApi.getInstance();

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new VendorServer().start();
		// Set in @Before so that it is in place before any test initializes the SDK.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Stops the vendor server: posts are refused by a closed port of this machine. */
	protected void stopServerForAWhile() {
		server.stop();
		// The ck.server property stays pointed at port 1 for the rest of the JVM unless something
		// sets it again.
		System.setProperty("ck.server", "http://127.0.0.1:1/api/sdk");
	}

	/**
	 * Makes the game's activity with the SIM operator given (null: no SIM), creates CkService for
	 * bindService, and initializes the SDK as a game does, until the service knows the app's type.
	 */
	protected void initialize(String simOperator) throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) activity.getSystemService(TelephonyManager.class));
		tm.setSimState(simOperator == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
		tm.setSimOperator(simOperator);
		tm.setSimSerialNumber("89860012345678901234");
		tm.setDeviceId(IMEI);
		Intent intent = new Intent(ICkService.class.getName());
		// An explicit component lets the shadow map bindService of this intent to the stub below.
		intent.setComponent(new ComponentName(app.getPackageName(), CkService.class.getName()));
		service = Robolectric.buildService(CkService.class, intent).create().get();
		IBinder stub = service.onBind(intent);
		binder = ICkService.Stub.asInterface(stub);
		// Without this mapping, Robolectric's bindService would not hand the binder to the SDK.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), stub);
		// Reset because api is shared by all tests.
		api.setDebugMode(false);
		api.initialize(activity);
		// Returns only after the server has received at least one command 0 request; addAppInfo
		// also sends that command.
		waitFor(() -> commands(0) > 0);
		idle();
	}

	/** Initializes with the SIM given once the service has the server's SDK type for the app. */
	protected void initializeWithType(String simOperator, int sdkType) throws Exception {
		server.setSdkType(APP_ID, sdkType);
		initialize(simOperator);
		waitFor(() -> {
			try {
				// Binder calls declare RemoteException, which a BooleanSupplier cannot throw, so
				// it is rethrown unchecked.
				return binder.getPaymentSdkType(api.getAppInfo(activity)) == sdkType;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 20 ms make the ten seconds. The looper is idled each round so that work
		// posted to it runs.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Lets the answers of requests already sent arrive. */
	protected static void idle() throws InterruptedException {
		// Ten rounds take about 200 ms with no condition to check. The final idle runs whatever
		// arrived during the last sleep.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many requests of the command the server has received. */
	protected int commands(int command) {
		int n = 0;
		for (Map<String, String> request : server.requests()) {
			// Compared as strings because the request fields are kept as strings.
			if (String.valueOf(command).equals(request.get("command"))) {
				n++;
			}
		}
		return n;
	}

	/** Records the callbacks of one payment. */
	protected static class Outcome implements PaymentCallback {
		public final List<String> calls = new ArrayList<String>();
		public PaymentResult result;

		public void paySuccess(PaymentResult r) {
			calls.add("success");
			result = r;
		}

		public void payFailed(PaymentResult r) {
			calls.add("failed");
			result = r;
		}

		public void payCanceled(PaymentResult r) {
			calls.add("canceled");
			result = r;
		}
	}

	protected Outcome pay(String payCode) throws InterruptedException {
		Outcome outcome = new Outcome();
		api.doPayment(activity, payCode, outcome);
		// One idle so that a dialog shown by doPayment exists before the test looks it up.
		shadowOf(Looper.getMainLooper()).idle();
		return outcome;
	}
}
