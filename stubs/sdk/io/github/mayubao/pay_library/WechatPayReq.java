/*
 * Collects order fields through the builder; send logs them and, unlike the real library, which
 * hands the order to the WeChat app, contacts nothing outside this app.
 */
package io.github.mayubao.pay_library;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Stand-in for the pay library's WeChat Pay request. It is answered as WeChat answers, by an
 * intent to the app's wxapi.WXPayEntryActivity, and the answer says it was not paid.
 */
public class WechatPayReq {
    static final int ERR_NOT_PAID = -2;
    private Activity activity;
    private String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign;

    void send() {
        Log.i("PayAPI", "wechat pay " + appId + " partner " + partnerId + " prepay " + prepayId + " package "
                + packageValue + " nonce " + nonceStr + " time " + timeStamp + " sign " + sign);
        activity.startActivity(new Intent().setClassName(activity, activity.getPackageName() + ".wxapi.WXPayEntryActivity")
                .putExtra(IWXAPI.EXTRA_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX)
                .putExtra(IWXAPI.EXTRA_ERR_CODE, ERR_NOT_PAID));
    }

    public static class Builder {
        private final WechatPayReq req = new WechatPayReq();

        public Builder with(Activity activity) { req.activity = activity; return this; }

        public Builder setAppId(String value) { req.appId = value; return this; }

        public Builder setPartnerId(String value) { req.partnerId = value; return this; }

        public Builder setPrepayId(String value) { req.prepayId = value; return this; }

        public Builder setPackageValue(String value) { req.packageValue = value; return this; }

        public Builder setNonceStr(String value) { req.nonceStr = value; return this; }

        public Builder setTimeStamp(String value) { req.timeStamp = value; return this; }

        public Builder setSign(String value) { req.sign = value; return this; }

        public WechatPayReq create() { return req; }
    }
}
