package com.umeng.socialize.bean;

/** Stand-in for Umeng's platforms, each with its client app's package. */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"), QQ("com.tencent.mobileqq"), ALIPAY("com.eg.android.AlipayGphone");

    public final String clientPackage;

    SHARE_MEDIA(String clientPackage) {
        this.clientPackage = clientPackage;
    }
}
