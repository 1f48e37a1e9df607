package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's request from WeChat. */
public class BaseReq {
}
