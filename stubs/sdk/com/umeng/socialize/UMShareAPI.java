package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng's social sign-in. It asks the platform's client app for the profile; the
 * answer (QQ's through onActivityResult, WeChat's through WXCallbackActivity) reaches the waiting
 * listener: onComplete with the string fields it carries, onCancel when it carries none.
 */
public class UMShareAPI {
    public static final int REQUEST_WEIXIN = 0x5701;
    public static final int REQUEST_QQ = 0x5702;
    private static final int ACTION_INFO = 2;
    private static UMShareAPI instance;

    private SHARE_MEDIA waiting;
    private UMAuthListener listener;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA media) {
        try {
            activity.getPackageManager().getPackageInfo(media.clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the client app by package without first checking it is installed and never calls
     * onError, whereas Umeng's reports a missing app or a failed sign-in through onError.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        listener.onStart(media);
        waiting = media;
        this.listener = listener;
        Intent ask = new Intent(Intent.ACTION_MAIN).setPackage(media.clientPackage)
                .putExtra("caller", activity.getPackageName());
        if (media == SHARE_MEDIA.QQ) activity.startActivityForResult(ask, REQUEST_QQ);
        else activity.startActivity(ask);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SHARE_MEDIA media = waiting;
        UMAuthListener target = listener;
        if (target == null || requestCode != (media == SHARE_MEDIA.QQ ? REQUEST_QQ : REQUEST_WEIXIN)) return;
        waiting = null;
        listener = null;
        Map<String, String> fields = new HashMap<>();
        Bundle extras = data == null ? null : data.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (extras.get(key) instanceof String) fields.put(key, extras.getString(key));
            }
        }
        if (resultCode == Activity.RESULT_OK && !fields.isEmpty()) target.onComplete(media, ACTION_INFO, fields);
        else target.onCancel(media, ACTION_INFO);
    }

    public void release() {
        waiting = null;
        listener = null;
    }
}
