/*
 * Drives CkSdkApi.doPayment end to end for each SIM operator and server-given SDK type, and checks
 * which payment route answers. Each test calls initialize or initializeWithType from SdkHarness,
 * then pay, and reads the Outcome: the callback's name, the result's SDK type, and the item name
 * and price mapped for the pay code. SMS routes are finished through sendSms, which clicks the pay
 * button, delivers the sent intent with a chosen result code and confirms the result dialog. The
 * billing classes in this build never charge, so most routes end in canceled or failed.
 */
package com.garlelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.widget.Button;

import com.garlelia.gui.PBSelectPayment;
import com.garlelia.payment.PaymentSdk;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

public class PaymentRouteTest extends SdkHarness {

	/**
	 * Waits for the first callback, then idles so that any second callback would also land;
	 * joining the calls expects exactly one, e.g. "success". Every caller pays code 001, whose
	 * mapped name is "100 Gold" and price "600".
	 */
	private void assertOutcome(Outcome outcome, String call, int sdkType) throws InterruptedException {
		waitFor(() -> !outcome.calls.isEmpty());
		idle();
		assertEquals(call, String.join(",", outcome.calls));
		assertEquals(sdkType, outcome.result.getSdkType());
		assertEquals("100 Gold", outcome.result.getItemName());
		assertEquals("600", outcome.result.getItemPrice());
	}

	/** Clicks the SMS dialog's pay button, delivers the sent-broadcast with the result code, confirms. */
	private ShadowSmsManager.TextSmsParams sendSms(int resultCode) throws Exception {
		// The sent intent is a PendingIntent; its saved Intent goes out as an ordered broadcast
		// carrying resultCode so the SDK's receiver can read it. The last SMS is cleared first so
		// the next sendSms waits for a new message.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(3).performClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		waitFor(() -> sms.getLastSentTextMessageParams() != null);
		ShadowSmsManager.TextSmsParams params = sms.getLastSentTextMessageParams();
		sms.clearLastSentTextMessageParams();
		app.sendOrderedBroadcast(shadowOf(params.getSentIntent()).getSavedIntent(), null, null, null,
				resultCode, null, null);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return params;
	}

	@Test
	public void debugModeDialogEndsInTheClickedResult() throws Exception {
		initialize("46000");
		api.setDebugMode(true);
		// Each button of the debug dialog yields its own callback, and each result reports type
		// 1000.
		int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
		String[] expected = { "success", "failed", "canceled" };
		for (int i = 0; i < buttons.length; i++) {
			Outcome outcome = pay("001");
			ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[i]).performClick();
			assertOutcome(outcome, expected[i], 1000);
		}
		// Three debug payments post at least 3 command-4 and at least 6 command-5 requests, i.e.
		// at least one and two per payment.
		assertTrue(commands(4) >= 3);
		assertTrue(commands(5) >= 6);
	}

	@Test
	public void chinaMobileDefaultIsGb() throws Exception {
		// Operator 46002 without a server type ends canceled with type 0.
		initialize("46002");
		assertOutcome(pay("001"), "canceled", 0);
	}

	@Test
	public void serverTypeOfAnotherOperatorFallsBackToTheLocalDefault() throws Exception {
		// Type 201 from the server under operator 46007 is not used; the payment runs as type 0,
		// as with 46002.
		initializeWithType("46007", 201);
		assertOutcome(pay("001"), "canceled", 0);
	}

	@Test
	public void chinaMobileMmFromTheServer() throws Exception {
		initializeWithType("46000", 1);
		Outcome outcome = pay("001");
		assertOutcome(outcome, "failed", 1);
		// Type 1 ends failed, and the reason says the item was not paid.
		assertTrue(outcome.result.getReason().contains("not paid"));
	}

	@Test
	public void chinaMobileHfAsksTheServerForAPayId() throws Exception {
		initializeWithType("46000", 2);
		assertOutcome(pay("001"), "canceled", 2);
		// Type 2 sends exactly one command-1 request to the server.
		assertEquals(1, commands(1));
	}

	@Test
	public void chinaMobileMdoSendsOneSms() throws Exception {
		initializeWithType("46000", 3);
		Outcome outcome = pay("001");
		// RESULT_OK on the sent intent ends in success; the message goes to the number and text
		// built from the mapping for code 001.
		ShadowSmsManager.TextSmsParams sms = sendSms(Activity.RESULT_OK);
		assertEquals("10658077", sms.getDestinationAddress());
		assertEquals("YX,01,01,000001,01,20001", sms.getText());
		assertOutcome(outcome, "success", 3);
	}

	@Test
	public void smsCancelledOrUnknownSendResultsAreReported() throws Exception {
		// For both SMS types, RESULT_CANCELED ends canceled, while an unknown code (99) shows the
		// expected message and ends failed. Each pass calls initializeWithType again, so it starts
		// with a new activity and service.
		int[] types = { 3, 102 };
		for (int sdkType : types) {
			initializeWithType(sdkType == 3 ? "46000" : "46001", sdkType);
			Outcome cancelled = pay("001");
			sendSms(Activity.RESULT_CANCELED);
			assertOutcome(cancelled, "canceled", sdkType);
			Outcome unknown = pay("001");
			sendSms(99);
			assertEquals("支付未完成", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertOutcome(unknown, "failed", sdkType);
		}
	}

	@Test
	public void chinaUnicomDefaultIsUnipayWeb() throws Exception {
		// Operator 46001 without a server type defaults to 101.
		initialize("46001");
		assertOutcome(pay("001"), "canceled", 101);
	}

	@Test
	public void chinaUnicomUnipaySmsFromTheServer() throws Exception {
		initializeWithType("46001", 102);
		Outcome outcome = pay("001");
		// A generic SMS failure ends failed for type 102.
		ShadowSmsManager.TextSmsParams sms = sendSms(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals("10655198000", sms.getDestinationAddress());
		assertEquals("UNI,86000001,001,00012243", sms.getText());
		assertOutcome(outcome, "failed", 102);
	}

	@Test
	public void chinaTelecomIsEgame() throws Exception {
		// Operator 46003 gives type 201 with no server type set.
		initialize("46003");
		assertOutcome(pay("001"), "canceled", 201);
	}

	@Test
	public void noSimShowsThePbDialog() throws Exception {
		// Without a SIM the PBSelectPayment dialog opens. View 100 has a background; buttons 1 to
		// 3 carry the three labels in order, each with a drawable at index 1, the top. Clicking
		// button 1 ends canceled with type 254.
		initialize(null);
		Outcome outcome = pay("001");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PBSelectPayment && dialog.isShowing());
		assertNotNull(dialog.findViewById(100).getBackground());
		String[] labels = { "支付宝", "银联", "话费卡" };
		for (int id = 1; id <= 3; id++) {
			Button button = (Button) dialog.findViewById(id);
			assertEquals(labels[id - 1], button.getText().toString());
			assertTrue(button.getCompoundDrawables()[1].getIntrinsicWidth() > 0);
		}
		dialog.findViewById(1).performClick();
		assertOutcome(outcome, "canceled", 254);
	}

	@Test
	public void withoutASimOrInDebugModeTheCallersTypeIsNotUsed() throws Exception {
		initialize(null);
		// Without a SIM, activateMonthly with code 002 and type 0 still sets up the PB plugin, and
		// pay with type 0 still opens the PB dialog; in debug mode the debug dialog opens instead.
		PaymentSdk.getInstance().activateMonthly(api, "002", 0);
		assertNotNull(api.getPluginManager().getCkSdkPluginEntries().get("PB").plugin);
		PaymentSdk.getInstance().pay(api, "001", 0, new Outcome());
		assertTrue(ShadowDialog.getLatestDialog() instanceof PBSelectPayment);
		api.setDebugMode(true);
		PaymentSdk.getInstance().pay(api, "001", 0, new Outcome());
		assertEquals("Debug payment", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void pbInitializesAgainWhenTheServerTellsTheTypeAgain() throws Exception {
		// Reflection clears PaymentSdk's mapping so the first payment runs as on an app's first
		// start. With type 254 and no SIM, that payment does not open PBSelectPayment. After
		// addAppInfo causes a second command-0 request, the next payment does open it.
		Field mapping = PaymentSdk.class.getDeclaredField("mapping");
		mapping.setAccessible(true);
		mapping.set(PaymentSdk.getInstance(), null); // an app's first start: no payment has run yet
		initializeWithType(null, 254);
		waitFor(() -> api.getPluginManager().getCkSdkPluginEntries().get("PB").plugin != null);
		pay("001");
		assertFalse(ShadowDialog.getLatestDialog() instanceof PBSelectPayment);
		binder.addAppInfo(api.getAppInfo(activity));
		waitFor(() -> commands(0) > 1);
		idle();
		pay("001");
		assertTrue(ShadowDialog.getLatestDialog() instanceof PBSelectPayment);
	}

	@Test
	public void aPriceOver3000GoesToPb() throws Exception {
		// Pay code 003 goes to the PB dialog even with a China Mobile SIM.
		initialize("46000");
		pay("003");
		assertTrue(ShadowDialog.getLatestDialog() instanceof PBSelectPayment);
	}

	@Test
	public void anUnknownPayCodeShowsTheMismatchDialogAndNoCallback() throws Exception {
		initialize("46000");
		// Code 999 has no mapping entry, so the mismatch dialog shows and no callback comes, even
		// after idling.
		Outcome outcome = pay("999");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付文件不匹配", shadowOf(dialog).getMessage().toString());
		idle();
		assertTrue(outcome.calls.isEmpty());
	}
}
