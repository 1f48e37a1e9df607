package io.github.mayubao.pay_library;

/** Stand-in for the pay library, a billing service: every payment is answered unpaid. */
public class PayAPI {
    private static final PayAPI INSTANCE = new PayAPI();

    public static PayAPI getInstance() {
        return INSTANCE;
    }

    public void sendPayRequest(WechatPayReq req) {
        req.send();
    }

    public void sendPayRequest(AliPayReq2 req) {
        req.send();
    }
}
