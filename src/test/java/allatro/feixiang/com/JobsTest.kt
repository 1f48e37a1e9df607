/*
 * Robolectric tests that drive the app's screens against a loopback Backend and wait with until,
 * which idles the main looper so results posted there are seen. Sign-in tests play the client
 * app's answer with a fake profile, by starting WXEntryActivity for WeChat or returning an
 * activity result for QQ; a test that needs a client app found installs its package first.
 */
package allatro.feixiang.com

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import java.io.File
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

import allatro.feixiang.com.retrofit.RetrofitClient
import allatro.feixiang.com.ui.web.WebPresenter
import allatro.feixiang.com.util.AccessTokenManager
import allatro.feixiang.com.wxapi.WXEntryActivity
import allatro.feixiang.com.wxapi.WXPayEntryActivity
import backend.Backend

/** Runs the main looper until get() gives a value. */
fun <T> until(get: () -> T?): T {
    // 500 tries 20 ms apart allow about 10 seconds; each try idles the main looper first.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

@RunWith(RobolectricTestRunner::class)
class JobsTest {
    companion object {
        /**
         * Lazy and in the companion, so one server serves every test here.
         */
        val backend by lazy { Backend() }
        const val PAGE = "https://portal.example/me"
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Every extra is a string, which the UMShareAPI stub needs to pass a field on to onComplete.
     */
    private val profile = Intent().putExtra("openid", "o1").putExtra("unionid", "u1").putExtra("uid", "u1")
            .putExtra("name", "Li").putExtra("iconurl", "http://img.example/li.png")

    @Before
    fun pointAtBackend() {
        // Reset before each test, undoing errorAnswersReachShowMessage's switch to the missing
        // gone/ path.
        RetrofitClient.baseUrl = backend.url
    }

    private fun install(vararg packages: String) =
            packages.forEach { shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = it }) }

    /**
     * The portal screen, built with the app's launch intent; setup runs it through create, start,
     * resume and visible.
     */
    private fun portal() = Robolectric.buildActivity(WXPayEntryActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()

    private fun web(activity: Activity) = activity.findViewById<WebView>(R.id.webview)

    private fun updateFrom(dialog: AlertDialog): File {
        // Accepting must start an ACTION_VIEW intent for the saved APK; each try drains started
        // intents until one matches.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val intent = until { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW } }
        assertEquals("application/vnd.android.package-archive", intent.type)
        return File(intent.data!!.path!!)
    }

    @Test
    fun portalLoadsWithHeadersAndBridges() {
        // The channel reader stub takes the installed APK's zip comment as the channel, giving the
        // market header.
        val apk = File(app.filesDir, "signed.apk")
        ZipOutputStream(apk.outputStream()).use { it.setComment("huawei") }
        app.applicationInfo.sourceDir = apk.path
        // Saved then cleared from memory, so the token header shows startup read it back from
        // preferences.
        AccessTokenManager.save(app, "saved")
        AccessTokenManager.clear()
        val activity = portal().get()
        val web = shadowOf(web(activity))
        // The page comes from the fixed portal address even though baseUrl points at the backend.
        assertEquals("https://portal.example/", web.lastLoadedUrl)
        assertEquals(mapOf("android-version" to "1.2.3", "access-token" to "saved", "market" to "huawei"), web.lastAdditionalHttpHeaders)
        assertSame(activity, web.getJavascriptInterface("login"))
        assertSame(activity, web.getJavascriptInterface("pay"))

        // An override loads the link itself with headers; only an https link on the portal host,
        // in any letter case, gets the token.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web(activity), "https://other.example/page"))
        assertFalse(web.lastAdditionalHttpHeaders.containsKey("access-token"))
        web.webViewClient.shouldOverrideUrlLoading(web(activity), "http://portal.example/page")
        assertFalse(web.lastAdditionalHttpHeaders.containsKey("access-token"))
        web.webViewClient.shouldOverrideUrlLoading(web(activity), "https://PORTAL.example/page")
        assertEquals("saved", web.lastAdditionalHttpHeaders["access-token"])
        // Other schemes are not loaded but passed out in a started intent.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web(activity), "weixin://wap/pay?prepayid=1"))
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun updateDialogDownloadsAndInstalls() {
        portal()
        // The dialog appears only after the version call answers, hence until.
        val dialog = until { ShadowDialog.getLatestDialog() as AlertDialog? }
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals("1.修复了已知问题;\n2.优化了登录", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertEquals(2048L, updateFrom(dialog).length())
    }

    private fun signInFromPage(login: (WXPayEntryActivity) -> Unit, answer: (WXPayEntryActivity) -> Unit) {
        val activity = portal().get()
        // login makes the bridge call and answer plays the client app's reply; the token request
        // runs off the main thread, so the test waits for the reload.
        login(activity)
        answer(activity)
        val web = shadowOf(web(activity))
        until { web.lastLoadedUrl.takeIf { it == PAGE } }
        val token = AccessTokenManager.accessToken
        assertNotNull(token)
        assertEquals(token, web.lastAdditionalHttpHeaders["access-token"])
        // init re-reads preferences, so an equal value shows the token was also saved.
        AccessTokenManager.init(app)
        assertEquals(token, AccessTokenManager.accessToken)
    }

    @Test
    fun wechatLoginFromPage() {
        install("com.tencent.mm")
        // WeChat's reply is played by starting WXEntryActivity with the profile as extras.
        signInFromPage({ it.wxlogin(PAGE) }) { Robolectric.buildActivity(WXEntryActivity::class.java, profile).setup() }
    }

    @Test
    fun qqLoginFromPage() {
        install("com.tencent.mobileqq")
        signInFromPage({ it.qqlogin(PAGE) }) {
            // QQ was asked by startActivityForResult, so its reply comes back as RESULT_OK for
            // that same intent.
            shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, Activity.RESULT_OK, profile)
        }
    }

    @Test
    fun wechatPayReloadsOnAnswer() {
        install("com.tencent.mm")
        val controller = portal()
        controller.get().wxPay("wx1", "1900000109", "prepay1", "Sign=WXPay", "nonce", "1700000000", "sign")
        // The pay call ends in a started intent for WXPayEntryActivity, which the test then
        // delivers as the answer.
        val answer = shadowOf(app).nextStartedActivity
        assertEquals(WXPayEntryActivity::class.java.name, answer.component!!.className)
        // newIntent hands it to the running activity, whose page must reload exactly once.
        controller.newIntent(answer)
        assertEquals(1, shadowOf(web(controller.get())).reloadInvocations)
    }

    @Test
    fun aliPaySendsOrder() {
        install("com.eg.android.AlipayGphone")
        portal().get().aliPay("2088", "shop@example.com", "T1", "Book", "A book", "0.01", "http://portal.example/notify")
        // The AliPayReq2 stub logs the raw order: the seven bridge arguments in order, each
        // quoted.
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("partner=\"2088\"&seller_id=\"shop@example.com\"&out_trade_no=\"T1\"" +
                "&subject=\"Book\"&body=\"A book\"&total_fee=\"0.01\"&notify_url=\"http://portal.example/notify\"") })
    }

    @Test
    fun missingClientAppToasts() {
        val activity = portal().get()
        val client = shadowOf(web(activity)).webViewClient
        // With no client app installed, a bridge call on a foreign page gives no toast; on the
        // portal page each bridge shows its install prompt.
        client.onPageStarted(web(activity), "https://other.example/", null)
        activity.wxlogin(PAGE)
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        client.onPageStarted(web(activity), PAGE, null)
        activity.wxlogin(PAGE)
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast())
        activity.qqlogin(PAGE)
        assertEquals("请安装QQ客户端", ShadowToast.getTextOfLatestToast())
        activity.aliPay("2088", "s", "T1", "Book", "A book", "0.01", PAGE)
        assertEquals("请安装支付宝客户端", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun errorAnswersReachShowMessage() {
        val presenter = WebPresenter(portal().get())
        fun message(text: String) = until { ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith(text) } }
        // unionId null is dropped and openId is absent, so the backend answers code 400.
        presenter.getToken(hashMapOf("regSource" to "qq", "unionId" to null))
        message("openId is missing")
        // A token the backend never issued makes the login check answer 401.
        AccessTokenManager.accessToken = "forged"
        presenter.checkLogin()
        message("not signed in")
        presenter.checkVersion("")
        message("version is missing")
        // Nothing is routed under gone/, so the call fails with HTTP 404, shown through the
        // failure path.
        RetrofitClient.baseUrl = backend.url + "gone/"
        presenter.checkLogin()
        message("HTTP 404")
    }

    @Test
    fun mainActivityButtons() {
        install("com.tencent.mm", "com.tencent.mobileqq")
        // Sets MainActivity's static url field by reflection so the update downloads from the
        // backend.
        MainActivity::class.java.getDeclaredField("url").apply { isAccessible = true }.set(null, backend.url + "app.apk")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for a new toast equal to the current token, so the QQ token must differ from
        // WeChat's.
        fun tokenShown(before: String?) = until { ShadowToast.getTextOfLatestToast()?.takeIf { it != before && it == AccessTokenManager.accessToken } }
        activity.findViewById<Button>(R.id.btn_weixin).performClick()
        Robolectric.buildActivity(WXEntryActivity::class.java, profile).setup()
        val wechat = tokenShown(null)
        activity.findViewById<Button>(R.id.btn_qq).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, profile)
        tokenShown(wechat)
        activity.findViewById<Button>(R.id.btn_dialog).performClick()
        assertEquals(2048L, updateFrom(ShadowDialog.getLatestDialog() as AlertDialog).length())
    }

    @Test
    fun simpleWebActivityKeepsLinksInside() {
        val web = web(Robolectric.buildActivity(SimpleWebActivity::class.java).setup().get())
        assertEquals("https://open174.app-portal.example/", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        assertTrue(web.settings.userAgentString.endsWith(" android_allatro"))
        // false means the WebView loads even an off-site link itself.
        assertFalse(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://other.example/"))
    }

    @Test
    fun backKeyGoesBackThenExitsOnSecondPress() {
        for (activity in listOf<AppCompatActivity>(portal().get(), Robolectric.buildActivity(SimpleWebActivity::class.java).setup().get())) {
            val web = shadowOf(web(activity))
            fun press() = KeyEvent.changeAction(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), 0).let {
                activity.dispatchKeyEvent(it)
                activity.dispatchKeyEvent(KeyEvent.changeAction(it, KeyEvent.ACTION_UP))
            }
            // With history, back goes back a page instead of leaving.
            web.setCanGoBack(true)
            press()
            assertEquals(1, web.goBackInvocations)
            web.setCanGoBack(false)
            // Without history, the first press only warns by toast and the second finishes the
            // activity.
            press()
            assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast())
            assertFalse(activity.isFinishing)
            press()
            assertTrue(activity.isFinishing)
        }
    }
}
