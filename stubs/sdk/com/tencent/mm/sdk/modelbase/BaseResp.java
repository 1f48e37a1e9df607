package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's answer: its error code (0 is success) and command type. */
public class BaseResp {
    public int errCode;
    public int type;
}
