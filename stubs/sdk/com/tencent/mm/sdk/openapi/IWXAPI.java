package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** Stand-in for the WeChat SDK's API. */
public interface IWXAPI {
    /** The extras of an intent that carries WeChat's answer. */
    String EXTRA_TYPE = "_wxapi_resp_type";
    String EXTRA_ERR_CODE = "_wxapi_resp_errcode";

    /** Passes the answer that the intent carries to onResp; false when it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
