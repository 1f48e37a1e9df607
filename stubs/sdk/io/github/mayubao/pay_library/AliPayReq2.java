package io.github.mayubao.pay_library;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the pay library's Alipay request: the order is logged and answered unpaid. */
public class AliPayReq2 {
    private Activity activity;
    private String rawOrderInfo, signedOrderInfo;
    private OnAliPayListener listener;

    public interface OnAliPayListener {
        void onPayFailure(String resultStatus);
    }

    public AliPayReq2 setOnAliPayListener(OnAliPayListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Only logs the order and always reports failure, whereas the library's send passes the signed
     * order to the Alipay SDK and reports its actual result.
     */
    void send() {
        Log.i("PayAPI", "alipay order " + rawOrderInfo + "&sign=\"" + signedOrderInfo + "\" from " + activity.getPackageName());
        if (listener != null) listener.onPayFailure("not paid");
    }

    public static class Builder {
        private final AliPayReq2 req = new AliPayReq2();

        public Builder with(Activity activity) { req.activity = activity; return this; }

        public Builder setRawAliPayOrderInfo(String value) { req.rawOrderInfo = value; return this; }

        public Builder setSignedAliPayOrderInfo(String value) { req.signedOrderInfo = value; return this; }

        public AliPayReq2 create() { return req; }
    }

    public static class AliOrderInfo {
        private String partner, seller, outTradeNo, subject, body, price, callbackUrl;

        public AliOrderInfo setPartner(String value) { partner = value; return this; }

        public AliOrderInfo setSeller(String value) { seller = value; return this; }

        public AliOrderInfo setOutTradeNo(String value) { outTradeNo = value; return this; }

        public AliOrderInfo setSubject(String value) { subject = value; return this; }

        public AliOrderInfo setBody(String value) { body = value; return this; }

        public AliOrderInfo setPrice(String value) { price = value; return this; }

        public AliOrderInfo setCallbackUrl(String value) { callbackUrl = value; return this; }

        /** The order string, each field quoted, in the order they are given here. */
        public String createOrderInfo() {
            return "partner=\"" + partner + "\"&seller_id=\"" + seller + "\"&out_trade_no=\"" + outTradeNo
                    + "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price
                    + "\"&notify_url=\"" + callbackUrl + "\"";
        }
    }
}
