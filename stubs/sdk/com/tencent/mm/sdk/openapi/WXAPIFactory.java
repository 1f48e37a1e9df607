package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK's factory: the API reads WeChat's answers from intents. */
public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return (intent, handler) -> {
            if (intent == null || !intent.hasExtra(IWXAPI.EXTRA_TYPE)) return false;
            BaseResp resp = new BaseResp();
            resp.type = intent.getIntExtra(IWXAPI.EXTRA_TYPE, 0);
            resp.errCode = intent.getIntExtra(IWXAPI.EXTRA_ERR_CODE, 0);
            handler.onResp(resp);
            return true;
        };
    }
}
