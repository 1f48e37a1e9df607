/*
 * Offers social login through the Umeng SDK and an in-app update download. Each login button asks
 * UMShareAPI for the platform profile, but only when that platform's app is installed. The shared
 * mAuthListener turns the profile into request params for mPresenter.getToken, and the token comes
 * back through checkLogin. Confirming the update dialog subscribes to RxDownload status for url;
 * each status is stored in currentStatus and passed to setAction, which restarts a failed download
 * or installs a finished one. The subscription is disposed in onStop and onDestroy.
 */
package allatro.feixiang.com

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Button
import android.widget.Toast

import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import allatro.feixiang.com.data.AppInfo
import allatro.feixiang.com.ui.web.WebContract
import allatro.feixiang.com.ui.web.WebPresenter
import allatro.feixiang.com.util.AccessTokenManager

import zlc.season.rxdownload3.RxDownload
import zlc.season.rxdownload3.core.Failed
import zlc.season.rxdownload3.core.Status
import zlc.season.rxdownload3.core.Succeed
import zlc.season.rxdownload3.extension.ApkInstallExtension
import zlc.season.rxdownload3.helper.dispose

class MainActivity : AppCompatActivity(), WebContract.View {

    override fun refresh() {
    }

    /**
     * Assigned only after the user taps the update button, so the lifecycle methods check
     * isInitialized first; reading an unset lateinit would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var disposable: Disposable
    private lateinit var mPresenter: WebContract.Presenter
    private lateinit var mAuthListener: UMAuthListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // the presenter hands itself back through setPresenter
        WebPresenter(this)
        mAuthListener = object : UMAuthListener {
            // Values are copied from the profile map by key; a missing key gives null, which the
            // String? value type of params accepts.
            override fun onComplete(share_media: SHARE_MEDIA, i: Int, map: MutableMap<String, String>) {
                val params = HashMap<String, String?>()

                params["unionId"] = map["uid"]
                params["openId"] = map["openid"]
                params["nickname"] = map["name"]
                params["avatar"] = map["iconurl"]// 用户头像链接

                // Only WEIXIN and QQ set regSource; a profile from any other platform is sent
                // without that key.
                when (share_media) {
                    SHARE_MEDIA.WEIXIN -> params["regSource"] = "wechat"
                    SHARE_MEDIA.QQ -> params["regSource"] = "qq"
                    else -> {
                    }
                }
                mPresenter.getToken(params)
            }

            override fun onError(share_media: SHARE_MEDIA, i: Int, throwable: Throwable) {

            }

            override fun onCancel(share_media: SHARE_MEDIA, i: Int) {
            }


            override fun onStart(share_media: SHARE_MEDIA) {

            }
        }

        findViewById<Button>(R.id.btn_weixin).setOnClickListener {
            weixinLogin()
        }
        findViewById<Button>(R.id.btn_qq).setOnClickListener {
            qqLogin()
        }

        findViewById<Button>(R.id.btn_dialog).setOnClickListener {
            showDialog(AppInfo(false, "", ""))
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onStop() {
        super.onStop()
        if (::disposable.isInitialized) {
            dispose(disposable)
        }
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::disposable.isInitialized) {
            dispose(disposable)
        }
        // Releases the UMShareAPI instance held for this activity once it is destroyed.
        UMShareAPI.get(this).release()
    }

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        Log.e("TAG", message)
    }

    override fun setPresenter(presenter: WebContract.Presenter) {
        this.mPresenter = presenter
    }

    /**
     * Clears the stored token before saving the new one and setting the in-memory copy, and does
     * all of this before mPresenter.checkLogin runs.
     */
    override fun checkLogin(accessToken: String) {
        AccessTokenManager.clear()
        AccessTokenManager.save(this, accessToken)
        AccessTokenManager.accessToken = accessToken

        Toast.makeText(this, accessToken, Toast.LENGTH_LONG).show()

        mPresenter.checkLogin()
    }

    /**
     * Starts as a plain Status, which is neither Failed nor Succeed, so setAction does nothing
     * until the download reports a status.
     */
    private var currentStatus = Status()

    //如果之前失败则重新开始下载,如果下载完成则安装
    internal fun setAction() {
        // Any other status falls through with no action. A Failed status restarts the download,
        // and a Succeed status installs the downloaded package.
        if (currentStatus is Failed) {
            start()
        } else if (currentStatus is Succeed) {
            install()
        }
    }

    private fun install() {
        // Runs ApkInstallExtension on the file downloaded from the same url.
        RxDownload.extension(url, ApkInstallExtension::class.java).subscribe()
    }

    private fun start() {
        //开始下载
        RxDownload.start(url).subscribe()
    }

    //微信登录
    fun weixinLogin() {
        // If the app is not installed, the click does nothing and shows no message.
        if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, mAuthListener)
        }
    }

    //QQ登录
    fun qqLogin() {
        if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ)) {
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, mAuthListener)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to UMShareAPI so the login flow can finish and call back
        // mAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }


    override fun showDialog(appInfo:AppInfo) {
        //提示用户下载
        val builder = AlertDialog.Builder(this)
        builder.setTitle("应用更新")
        builder.setMessage("1.优化了“发送面试功能的交互体验;\n" +
                "2.优化了转发功能，Boss将牛人转发推荐给同事后,可以继续与同事聊天;")

        //取消按钮
        builder.setNegativeButton("取消", null)
        //"更新"按钮
        builder.setPositiveButton("更新") { dialog, which ->
            dialog.dismiss()
            //创建观察者
            disposable = RxDownload.create(url, true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { status ->
                        //下载状态
                        currentStatus = status
                        // Statuses arrive on the main thread, so setAction can act on each one; a
                        // Succeed leads straight to install.
                        setAction()
                    }
        }
        builder.show()
    }


    companion object {
        /**
         * Used by create, start and the install extension, so all three refer to the same
         * download.
         */
        private var url = "http://f4.market.mi-img.com/download/AppStore/0c2e74adce8eb61f243dcb74271428c38d7400c02/com.tencent.mobileqq.apk"
    }

}
