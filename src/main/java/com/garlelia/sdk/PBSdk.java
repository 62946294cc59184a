/*
 * Offers a choice of payment channels through a PBSelectPayment dialog. initSdk starts the
 * library's initialisation with the app id and secret from the item mapping, and the plugin
 * becomes ready only from the success callback. do_payment builds a ProductInfo from the JSON
 * argument, creates a PayHelper and shows the dialog sized to 320 by 280 dp. A click in the dialog
 * starts the channel chosen by the view id, and payListener closes the dialog and reports the
 * outcome to paymentSdk.
 */
package com.garlelia.sdk;

import android.view.View;
import android.view.WindowManager;

import com.ck.android.app.InitHelper;
import com.ck.android.app.InitResultListener;
import com.ck.android.app.PayHelper;
import com.ck.android.app.PaymentResultListener;
import com.ck.android.app.ProductInfo;
import com.garlelia.framework.CkSdkArgs;
import com.garlelia.framework.CkSdkInterface;
import com.garlelia.framework.CkSdkPlugin;
import com.garlelia.gui.PBSelectPayment;
import com.garlelia.payment.PaymentResult;
import com.garlelia.payment.PaymentSdkType;
import com.garlelia.util.CkItemMapping;

import org.json.JSONException;
import org.json.JSONObject;

public class PBSdk extends CkSdkPlugin {
    /**
     * No SIM operator check applies here. The flag turns true in InitSuccess and false in
     * InitFail.
     */
    private boolean isOk;

    private PayHelper _payHelper;
    private PBSelectPayment _select;
    private ProductInfo _productInfo;
    /**
     * Last result passed to paymentSdk; each payListener callback writes it.
     */
    private PaymentResult feeResult = null;

    /* (non-Javadoc)
     * @see com.garlelia.framework.CkSdkPlugin#initialize(com.garlelia.framework.CkSdkInterface)
     */
    @Override
    public void initialize(CkSdkInterface ck) {
        super.initialize(ck);

        initSdk();
    }

    private void initSdk() {
        if (!isOk) {
            CkItemMapping mapping = this.paymentSdk.getMapping();
            // Without a mapping nothing is initialised and isOk stays false, so only init_sdk is
            // accepted.
            if (mapping != null) {
                InitHelper helper = new InitHelper(context);
                helper.initSDK(mapping.getPBAppId(), mapping.getPBSecret(), new InitResultListener() {

                    @Override
                    public void InitSuccess() {
                        isOk = true;
                    }

                    @Override
                    public void InitFail() {
                        isOk = false;
                    }
                });
            }
        }
    }

    /**
     * @see com.garlelia.framework.CkSdkPlugin#execute(java.lang.String, com.garlelia.framework.CkSdkArgs)
     */
    @Override
    public boolean execute(String action, CkSdkArgs args) throws JSONException {

        if (!isOk && !action.equals("init_sdk")) {
            return false;
        }
        if (args == null) {
            return false;
        }

        JSONObject jo = args.getJSONObject(0);

        if (action.equals("init_sdk")) {
            initSdk();
        } else if (action.equals("do_payment")) {
            // The JSON fields pbdesc, pbmoney and pbname are passed in that order.
            _productInfo = new ProductInfo(getJsonStringSafed(jo, "pbdesc"), getJsonStringSafed(jo, "pbmoney"), getJsonStringSafed(jo, "pbname"));
            // A new helper and dialog are created for each payment. Both listeners read these
            // fields when they fire, so they act on the latest helper, product and dialog.
            _payHelper = new PayHelper(context);
            _select = new PBSelectPayment(context, this.typeListener, paymentSdk);
            _select.show();
            // The size is applied after show(). For example, at density 2.0 the window becomes 640
            // by 560 pixels.
            WindowManager.LayoutParams params = _select.getWindow().getAttributes();
            params.width = dip2px(320);
            params.height = dip2px(280);
            _select.getWindow().setAttributes(params);
        }

        return true;
    }

    /**
     * Converts dp to pixels by adding 0.5 and truncating. For example, 280 dp at density 1.33
     * gives 372.4 + 0.5 = 372.9, which becomes 372.
     */
    public int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public View.OnClickListener typeListener = new View.OnClickListener() {
        /**
         * 选择支付类型监听器<br>
         *
         */
        @Override
        public void onClick(View v) {
            // Ids 1, 2 and 3 start startAliPay, startUnion and startSZFPay. Any other id does
            // nothing and leaves the dialog open.
            switch (v.getId()) {
                case 1:
                    _payHelper.startAliPay(_productInfo, payListener);
                    break;
                case 2:
                    _payHelper.startUnion(_productInfo, payListener);
                    break;
                case 3:
                    _payHelper.startSZFPay(_productInfo, payListener);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 充值结果监听器
     */
    public PaymentResultListener payListener = new PaymentResultListener() {

        @Override
        public void PaymentFail() {// 用户操作失败
            // Every outcome closes the selection dialog before reporting, so the dialog never
            // outlives a finished payment.
            _select.dismiss();
            feeResult = new PaymentResult(PaymentSdkType.PB_TYPE, PaymentResult.PAY_FAILED);
            paymentSdk.setPayResult(feeResult);
        }

        @Override
        public void PaymentCancel() {// 用户主动取消
            _select.dismiss();
            feeResult = new PaymentResult(PaymentSdkType.PB_TYPE, PaymentResult.PAY_CANCELED);
            paymentSdk.setPayResult(feeResult);
        }

        @Override
        public void PaymentSuccess(String userId, int chargeValue, String time) {// 支付成功
            _select.dismiss();
            feeResult = new PaymentResult(PaymentSdkType.PB_TYPE, PaymentResult.PAY_SUCCESS);
            paymentSdk.setPayResult(feeResult);
        }
    };


}
