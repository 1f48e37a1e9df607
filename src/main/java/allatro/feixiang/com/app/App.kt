/*
 * Sets up the third-party services the application depends on when the process starts.
 * Social-platform keys are registered in the constructor, so they are set before onCreate runs.
 * onCreate then sets up analytics, then downloads, then the Retrofit client, in that order, and
 * each step gets the application instance as its context.
 */
package allatro.feixiang.com.app

import android.app.Application

import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig

import allatro.feixiang.com.retrofit.RetrofitClient
import allatro.feixiang.com.util.Constants

import zlc.season.rxdownload3.core.DownloadConfig
import zlc.season.rxdownload3.extension.ApkInstallExtension
import zlc.season.rxdownload3.extension.ApkOpenExtension

class App : Application() {
    init {
        //微信 appid appsecret
        PlatformConfig.setWeixin(Constants.APP_ID, Constants.APP_SECRET)
        //QQ和Qzone appid appkey
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")
    }

    override fun onCreate() {
        super.onCreate()
        initUmeng()
        initRxdownload()
        RetrofitClient.init(this)
    }


    private fun initUmeng() {
        UMConfigure.setLogEnabled(true)
        // Umeng starts with logging on, under a fixed channel name, for phone devices.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "yingyongbao", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET")
    }

    private fun initRxdownload() {
        val builder = DownloadConfig.Builder.create(this)
                .setDebug(true)
                .enableDb(true)
                .enableNotification(true)
                .addExtension(ApkInstallExtension::class.java)
                .addExtension(ApkOpenExtension::class.java)
        DownloadConfig.init(builder)
    }

}
