package com.garlelia.framework;

import android.content.Context;
import android.content.Intent;

import com.garlelia.payment.PaymentSdk;
import com.garlelia.payment.PaymentSdkFactory;
import com.garlelia.util.CkCrashHandler;
import com.garlelia.util.LogTag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CkSdkPlugin {

    // The plugin id.
    public String id;

    public PaymentSdk paymentSdk;

    public Context context;

    public CkSdkInterface ckinc;

    /** The result of the current action(true or false). */
    private boolean result;

    /** Flag indicating whether this plugin is initialized. */
    private boolean isDone;

    public static final String TAG = "CkSdkPlugin";

    /**
     * Initialize plugin.
     */
    public void initialize(CkSdkInterface ctx) {
        // The assert is checked only when Java assertions are enabled. Otherwise a second call
        // replaces the host.
        assert this.ckinc == null;
        this.ckinc = ctx;
        this.context = ctx.getActivity();
        this.paymentSdk = PaymentSdkFactory.getInstance().getPaymentSdk();
        // Set last, so execute rejects calls until every field above is filled.
        this.isDone = true;
    }

    /**
     * Called when a message is sent to plugin.
     *
     * @param id The message id
     * @param data The message data
     * @return Object to stop propagation or null
     */
    public Object onMessage(String id, Object data) {
        return null;
    }

    /**
     * Executes the request with raw JSON array arguments; a null value is
     * replaced by an array holding one empty object.
     */
    public boolean execute(String action, String rawArgs, CkSdkCallbackCtx callbackContext)
            throws JSONException {
        JSONArray args = null;
        if (null == rawArgs) {
            JSONObject jsonObj = new JSONObject();
            args = new JSONArray();
            args.put(jsonObj);
        } else {
            // A malformed string throws JSONException here, before any action runs.
            args = new JSONArray(rawArgs);
        }

        return execute(action, args, callbackContext);
    }

    /**
     * Executes the request with JSON array arguments; a null value is
     * replaced by an array holding one empty object.
     */
    public boolean execute(String action, JSONArray args, CkSdkCallbackCtx callbackContext)
            throws JSONException {
        if (null == args) {
            JSONObject jsonObj = new JSONObject();
            JSONArray jsonAry = new JSONArray();
            jsonAry.put(jsonObj);

            args = jsonAry;
        }

        CkSdkArgs ckArgs = new CkSdkArgs(args);

        return execute(action, ckArgs, callbackContext);
    }

    /**
     * Executes the request.
     *
     * The synchronous execute() is run on the UI thread and its outcome is
     * reported to the callback. The returned value is the result of the
     * previously completed action.
     */
    public boolean execute(final String act, final CkSdkArgs ckArgs,
            final CkSdkCallbackCtx callback) throws JSONException {
        LogTag.verbose("execute(): action=" + act + ", args=" + ckArgs);

        // Not initialized yet: false is returned and no callback is called.
        if (!this.isDone) {
            return false;
        }

        CkCrashHandler.getInstance().init(this.ckinc.getActivity());

        // act must not be null. Only do_payment registers this plugin for activity results and
        // stamps the payment start time.
        if (act.equals("do_payment")) {
            // set activity result callback
            this.ckinc.setActivityResultCallback(this);

            // set time point for payment
            if (null != paymentSdk) {
                paymentSdk.setBeginPaymentTime();
            }
        }

        // If the caller is already on the UI thread, runOnUiThread runs the task at once, and the
        // value returned below belongs to this action. When the caller is on another thread, the
        // task is only queued, so the value is usually from the previous action.
        this.ckinc.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    result = execute(act, ckArgs);

                    if (result) {
                        callback.success(act);
                    } else {
                        callback.error(act);
                    }
                } catch (JSONException e) {
                    LogTag.error(e.toString());
                    callback.error(act);
                }
            }

        });

        return this.result;
    }

    /**
     * Executes the request on the UI thread.
     *
     * @return true if the action succeeded
     */
    public abstract boolean execute(String act, CkSdkArgs ckArgs) throws JSONException;

    /**
     * Called when the activity receives a new intent.
     */
    public void onNewIntent(Intent intent) {
        // empty body
    }

    /**
     * Called when the activity is paused.
     */
    public void onPause(boolean multitasking) {
        // empty body
    }

    /**
     * Called when the activity will start interacting with the user.
     */
    public void onResume(boolean multitasking) {
        // empty body
    }

    /**
     * The final call you receive before your activity is destroyed.
     */
    public void onDestroy() {
        // empty body
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional data
     * from it.
     *
     * @param requestCode The request code originally supplied to
     *            startActivityForResult(), allowing you to identify who this
     *            result came from.
     * @param resultCode The integer result code returned by the child activity
     *            through its setResult().
     * @param intent An Intent, which can return result data to the caller
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // empty body
    }

    /**
     * Returns "" when name is missing or cannot be read as a string. jo must not be null.
     */
    public String getJsonStringSafed(JSONObject jo, String name) {
        try {
            return jo.getString(name);
        } catch (JSONException e) {
            // do nothing
        }

        return "";
    }
}
