/*
 * Hosts a WebView portal inside an activity that also receives WeChat SDK callbacks. onCreate
 * creates the WeChat API handler, lets the presenter register itself, loads the portal with custom
 * headers and asks the presenter for a version check. The page reaches native login and payment
 * through the "login" and "pay" JavaScript bridges, which act only while pageUrl (kept current by
 * onPageStarted) is https on the portal host. Social login results go through mAuthListener to the
 * presenter's getToken, and the presenter calls back into checkLogin, refresh and showDialog.
 * Update downloads run through RxDownload, and each status they emit drives setAction.
 */
package allatro.feixiang.com.wxapi

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.leon.channel.helper.ChannelReaderUtil
import com.tencent.mm.sdk.constants.ConstantsAPI
import com.tencent.mm.sdk.modelbase.BaseReq
import com.tencent.mm.sdk.modelbase.BaseResp
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler
import com.tencent.mm.sdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import io.github.mayubao.pay_library.AliPayReq2
import io.github.mayubao.pay_library.PayAPI
import io.github.mayubao.pay_library.WechatPayReq
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import allatro.feixiang.com.R
import allatro.feixiang.com.app.Login
import allatro.feixiang.com.app.Pay
import allatro.feixiang.com.data.AppInfo
import allatro.feixiang.com.ui.web.WebContract
import allatro.feixiang.com.ui.web.WebPresenter
import allatro.feixiang.com.util.AccessTokenManager
import allatro.feixiang.com.util.ChannelUtil
import allatro.feixiang.com.util.Constants

import kotlinx.android.synthetic.main.activity_simple_webview.*

import zlc.season.rxdownload3.RxDownload
import zlc.season.rxdownload3.core.Failed
import zlc.season.rxdownload3.core.Status
import zlc.season.rxdownload3.core.Succeed
import zlc.season.rxdownload3.extension.ApkInstallExtension
import zlc.season.rxdownload3.helper.dispose

@SuppressLint("setJavaScriptEnabled", "addJavascriptInterface")
class WXPayEntryActivity : AppCompatActivity(), WebContract.View, Login, Pay, IWXAPIEventHandler {

    private val TAG = WXPayEntryActivity::class.java.simpleName

    private lateinit var api: IWXAPI

    private lateinit var mPresenter: WebContract.Presenter

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private var prevClickMillis: Long = 0
    /**
     * Set by wxlogin or qqlogin and read by refresh, so as a lateinit it must be assigned before
     * refresh runs.
     */
    private lateinit var mUri: String
    private lateinit var mAuthListener: UMAuthListener

    private var disposable: Disposable? = null
    private var currentStatus = Status()
    @Volatile private var pageUrl = portalUrl

    companion object {
        /**
         * Download address; showDialog replaces it with appInfo.url, and start and install both
         * read it.
         */
        private var url = "http://f4.market.mi-img.com/download/AppStore/0c2e74adce8eb61f243dcb74271428c38d7400c02/com.tencent.mobileqq.apk"
        private val portalUrl = "https://portal.example/"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_webview)

        // The launch intent may carry a WeChat response, so it is handed to the SDK with this
        // activity as handler, which leads to onResp.
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID)
        api.handleIntent(intent, this)

        // the presenter registers itself through setPresenter
        WebPresenter(this)
        initWeb()

        // The version check is skipped when no version name is available.
        if (!TextUtils.isEmpty(ChannelUtil.getVersionName(this))) {
            mPresenter.checkVersion(ChannelUtil.getVersionName(this))
        }

        mAuthListener = object : UMAuthListener {
            override fun onStart(platform: SHARE_MEDIA) {
            }

            // Maps the SDK's keys unionid, openid, name and iconurl to the request's names; for
            // example a QQ login yields unionId, openId, nickname, avatar and regSource "qq",
            // while any other platform leaves regSource out.
            override fun onComplete(platform: SHARE_MEDIA, i: Int, map: Map<String, String>) {
                val param = HashMap<String, String?>()
                param["unionId"] = map["unionid"]
                param["openId"] = map["openid"]
                param["nickname"] = map["name"]
                param["avatar"] = map["iconurl"]
                when (platform) {
                    SHARE_MEDIA.WEIXIN -> param["regSource"] = "wechat"
                    SHARE_MEDIA.QQ -> param["regSource"] = "qq"
                    else -> {
                    }
                }

                mPresenter.getToken(param)
            }

            override fun onError(platform: SHARE_MEDIA, i: Int, throwable: Throwable) {

            }

            override fun onCancel(platform: SHARE_MEDIA, i: Int) {

            }
        }
    }

    private fun initWeb() {
        webview.loadUrl(portalUrl, headers)
        webview.settings.javaScriptEnabled = true
        // The same object is exposed under two names, so each bridge method guards itself with
        // isPortal.
        webview.addJavascriptInterface(this, "login")
        webview.addJavascriptInterface(this, "pay")
        webview.settings.userAgentString = webview.settings.userAgentString + " android_sampleapp" + " wxapppay"
        webview.settings.setSupportMultipleWindows(true)
        webview.settings.javaScriptCanOpenWindowsAutomatically = true
        val appCacheDir = application.cacheDir.absolutePath
        webview.settings.domStorageEnabled = true
        // 8 × 1024 × 1024 = 8,388,608 bytes.
        webview.settings.setAppCacheMaxSize(8L * 1024 * 1024)
        webview.settings.setAppCachePath(appCacheDir)
        webview.settings.setAllowFileAccess(true)
        webview.settings.setAppCacheEnabled(true)
        webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                try {
                    // Payment deep links go to an external app through ACTION_VIEW; if no app
                    // handles them, startActivity throws, and the catch still returns true so the
                    // WebView never tries to load the scheme itself.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(url)//url为支付宝或者微信支付的支付请求URL
                        startActivity(intent)
                        return true
                    }
                } catch (e: Exception) {
                    return true
                }

                // Every other URL is loaded here rather than by the WebView, so the headers can be
                // chosen per target and the access token stays off non-portal hosts.
                view?.loadUrl(url, headersFor(url))

                return true
            }

            override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
                pageUrl = url
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Any SSL error cancels the load instead of proceeding.
                handler?.cancel()
            }
        }

        webview.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(cm: ConsoleMessage?): Boolean {
                Log.d("WEBVIEW_CONSOLE", cm?.message())
                return true
            }
        }
    }

    /**
     * Built anew on every read, so headersFor can remove entries without affecting later calls;
     * the token is loaded from storage the first time it is missing and may still be null.
     */
    private val headers: MutableMap<String, String?>
        get() {
            if (AccessTokenManager.accessToken == null) {
                AccessTokenManager.init(this)
            }

            val channel = ChannelReaderUtil.getChannel(applicationContext)

            return mutableMapOf("android-version" to "1.2.3", "access-token" to AccessTokenManager.accessToken, "market" to channel)
        }

    private fun headersFor(target: String): MutableMap<String, String?> {
        val result = headers
        if (!isPortal(target)) {
            result.remove("access-token")
        }
        return result
    }

    /** Whether target is https on the portal's host: only there go the access token and the JS bridges' answers. */
    private fun isPortal(target: String): Boolean {
        val uri = Uri.parse(target)
        // A URL without a scheme or host gives null here, and Kotlin's nullable equals then
        // returns false.
        return uri.scheme.equals("https", ignoreCase = true) && uri.host.equals(Uri.parse(portalUrl).host, ignoreCase = true)
    }

    private fun getMarketChannel(): String = ChannelUtil.getChannel(this)

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onStop() {
        super.onStop()
        // Disposing the subscription stops status updates, so setAction no longer runs once the
        // activity is stopped.
        if (disposable != null) {
            dispose(disposable!!)
        }
        MobclickAgent.onPause(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) {
                webview.goBack()
                return true
            } else {
                // The first back press at the root page only shows a toast; a second press within
                // 2000 ms falls through to super, which closes the activity.
                if (System.currentTimeMillis() - prevClickMillis > 2000) {
                    Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show()
                    prevClickMillis = System.currentTimeMillis()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun setPresenter(presenter: WebContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * The old token is cleared before the new one is saved, and the in-memory copy is set too, so
     * headers sends the new token at once.
     */
    override fun checkLogin(accessToken: String) {
        AccessTokenManager.clear()
        AccessTokenManager.save(this, accessToken)
        AccessTokenManager.accessToken = accessToken

        mPresenter.checkLogin()
    }

    override fun showDialog(appInfo: AppInfo) {
        // No dialog appears unless need_update is set.
        if (appInfo.need_update) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("应用更新")
            builder.setMessage(appInfo.content)
            builder.setNegativeButton("", null)
            builder.setPositiveButton("更新") { dialog, which ->
                dialog.dismiss()
                // url is updated before the download starts, so a retry in start or the install
                // step targets the same address.
                url = appInfo.url
                // Statuses arrive on the main thread; each is stored in currentStatus before
                // setAction reads it.
                disposable = RxDownload.create(appInfo.url, true)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { status ->
                            currentStatus = status
                            setAction()
                        }
            }

            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(false)
            // The dialog can't be dismissed by touch or back, so it stays until the update button
            // is pressed.
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    override fun refresh() {
        // Reloads the page passed to the most recent login call, once the presenter has finished
        // logging in.
        if (!TextUtils.isEmpty(mUri)) {
            webview.loadUrl(mUri, headersFor(mUri))
        }
    }

    @JavascriptInterface
    override fun wxlogin(uri: String) {
        // Calls from a non-portal page return silently with no toast.
        if (!isPortal(pageUrl)) return
        if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
            Toast.makeText(this, "请安装微信客户端", Toast.LENGTH_SHORT).show()
            return
        }
        // Stored before the asynchronous login so refresh knows which page to load afterwards.
        mUri = uri
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, mAuthListener)
    }

    @JavascriptInterface
    override fun qqlogin(uri: String) {
        if (!isPortal(pageUrl)) return
        if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ)) {
            Toast.makeText(this, "请安装QQ客户端", Toast.LENGTH_SHORT).show()
            return
        }
        mUri = uri
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, mAuthListener)
    }

    @JavascriptInterface
    override fun wxPay(appid: String, partnerid: String, prepayid: String, packages: String, noncestr: String, timestamp: String, sign: String) {
        if (!isPortal(pageUrl)) return
        if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
            Toast.makeText(this, "请安装微信客户端", Toast.LENGTH_SHORT).show()
            return
        }

        // Every field comes straight from the page; the request is only assembled and sent here.
        val builder = WechatPayReq.Builder()
        val req = builder.with(this)
                .setAppId(appid)
                .setPartnerId(partnerid)
                .setPrepayId(prepayid)
                .setPackageValue(packages)
                .setNonceStr(noncestr)
                .setTimeStamp(timestamp)
                .setSign(sign)
                .create()
        PayAPI.getInstance().sendPayRequest(req)
    }

    @JavascriptInterface
    override fun aliPay(partner: String, seller: String, outTradeNo: String, orderSubject: String, orderBody: String, price: String, callbackUrl: String) {
        if (!isPortal(pageUrl)) return
        // Installation is checked through UMShareAPI with SHARE_MEDIA.ALIPAY before an order is
        // built.
        if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.ALIPAY)) {
            Toast.makeText(this, "请安装支付宝客户端", Toast.LENGTH_SHORT).show()
            return
        }
        val aliOrderInfo = AliPayReq2.AliOrderInfo()
        val rawAliPayOrderInfo = aliOrderInfo.setPartner(partner)
                .setSeller(seller)
                .setOutTradeNo(outTradeNo)
                .setSubject(orderSubject)
                .setBody(orderBody)
                .setPrice(price)
                .setCallbackUrl(callbackUrl).createOrderInfo()
        val signedAliPayOrderInfo = ""
        val builder = AliPayReq2.Builder()
        val req = builder.with(this)
                .setRawAliPayOrderInfo(rawAliPayOrderInfo)
                .setSignedAliPayOrderInfo(signedAliPayOrderInfo)
                .create()
                .setOnAliPayListener(null)
        PayAPI.getInstance().sendPayRequest(req)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The social SDK's authorization result arrives here, and forwarding it is what lets
        // mAuthListener fire.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    fun setAction() {
        // Failed restarts the download, Succeed installs the package, and every other status is
        // ignored.
        when (currentStatus) {
            is Failed -> start()
            is Succeed -> install()
        }
    }

    private fun install() {
        RxDownload.extension(url, ApkInstallExtension::class.java).subscribe()
    }

    private fun start() {
        RxDownload.start(url).subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null) {
            dispose(disposable!!)
        }
        // Releases the social SDK instance held for this activity.
        UMShareAPI.get(this).release()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest intent before the SDK parses it.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode)
        // Only pay responses reload the page, whatever their errCode; other response types are
        // just logged.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            webview.reload()
        }
    }
}
