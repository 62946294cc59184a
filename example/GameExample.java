/*
 * Runs the SDK under Robolectric the way a game would. It starts the local vendor server, fakes a
 * ready SIM and a fixed Android id, and answers the SDK's bindService with CkService's binder. It
 * then calls loadLibrary, setDebugMode, initialize, the channel and item queries, a payment that
 * the player answers in the debug dialog, the monthly check and onDestroy, printing each outcome.
 * settle() follows each step that waits on the service or the server, so their replies reach the
 * main looper before the next call reads them.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.garlelia.CkItemInfo;
import com.garlelia.CkSdkApi;
import com.garlelia.CkService;
import com.garlelia.ICkService;
import com.garlelia.payment.PaymentCallback;
import com.garlelia.payment.PaymentResult;
import com.garlelia.stub.VendorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * What a game does with the SDK, in debug mode, on a China Mobile SIM. Robolectric plays Android:
 * it makes the Application and the Activity, hosts CkService for bindService, and clicks as a
 * player would. The vendor server stand-in answers on 127.0.0.1.
 * Run: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void run() throws Exception {
		// Started before initialize, which posts to the vendor server; server.requests() later
		// counts what it has received.
		VendorServer server = new VendorServer().start();
		Application app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID means the SDK reads the same device id on each run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowTelephonyManager sim = shadowOf((TelephonyManager) activity.getSystemService(TelephonyManager.class));
		// The SIM must be ready and carry an operator code before initialize; the tests show that
		// an absent SIM gives operator -1.
		sim.setSimState(TelephonyManager.SIM_STATE_READY);
		sim.setSimOperator("46000");

		// Android's part: CkService answers the SDK's bindService
		Intent intent = new Intent(ICkService.class.getName());
		// The explicit component lets Robolectric match this intent to the service it hosts.
		intent.setComponent(new ComponentName(app.getPackageName(), CkService.class.getName()));
		CkService service = Robolectric.buildService(CkService.class, intent).create().get();
		// Registers the binder from onBind as the answer to bindService for this intent, so the
		// SDK's connection receives CkService's ICkService.Stub.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
				service.onBind(intent));

		// The game's part
		CkSdkApi sdk = CkSdkApi.getInstance();
		// loadLibrary takes the Application; the tests show that it throws when given an activity.
		sdk.loadLibrary(app);
		System.out.println("loadLibrary(application): done");
		sdk.setDebugMode(true);
		sdk.initialize(activity);
		// initialize works through the bound service and the server asynchronously; settle lets
		// their replies land before the request count is read.
		settle();
		System.out.println("initialize(activity): done, server requests so far: " + server.requests().size());
		System.out.println("getChannelId: " + sdk.getChannelId(activity));
		for (CkItemInfo item : sdk.getItemList(activity)) {
			System.out.println("getItemList: " + item);
		}
		sdk.doPayment(activity, "001", new PaymentCallback() {
			public void paySuccess(PaymentResult result) {
				print("paySuccess", result);
			}

			public void payFailed(PaymentResult result) {
				print("payFailed", result);
			}

			public void payCanceled(PaymentResult result) {
				print("payCanceled", result);
			}
		});
		settle();
		System.out.println("doPayment(001): the debug dialog is showing, the player clicks \"Success\"");
		// The positive button of the latest alert dialog is the choice the line above calls
		// "Success".
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		System.out.println("isActivateMonthly(002): " + sdk.isActivateMonthly(activity, "002"));
		// Finishes the game's activity, as the next line prints, and unbinds from CkService.
		sdk.onDestroy();
		System.out.println("onDestroy: the game is finishing: " + activity.isFinishing());
		server.stop();
	}

	/**
	 * Prints one PaymentCallback outcome with the item's name, price and reason.
	 */
	private static void print(String call, PaymentResult result) {
		System.out.println("PaymentCallback." + call + ": " + result.getItemName() + ", price "
				+ result.getItemPrice() + ", reason: " + result.getReason());
	}

	/** Lets the main looper deliver what the service and the server sent. */
	private static void settle() throws InterruptedException {
		// 25 rounds of 20 ms give the background threads about 500 ms to post their replies, and
		// each idle runs whatever they have posted so far.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
