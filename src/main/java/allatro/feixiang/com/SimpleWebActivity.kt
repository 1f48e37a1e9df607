/*
 * Hosts one WebView that loads a fixed portal page with JavaScript on and a tagged user agent, and
 * keeps link navigation inside the view. It reports resume and stop to the analytics agent. The
 * back key steps back through the page history first, then needs a second press to exit.
 */
package allatro.feixiang.com

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_simple_webview.*

class SimpleWebActivity : AppCompatActivity() {
    // Time of the last back press that showed the exit toast; it starts at 0, so the first such
    // press always shows it.
    private var prevClickMillis: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_webview)

        webview.loadUrl("https://open174.app-portal.example/")
        webview.settings.javaScriptEnabled = true
        webview.settings.userAgentString=webview.settings.userAgentString+" android_allatro"
        webview.webViewClient = object : WebViewClient() {
            // Returning false lets the WebView load every link itself instead of handing it to
            // another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        //umeng
        MobclickAgent.onResume(this)
    }

    override fun onStop() {
        super.onStop()
        //umeng
        MobclickAgent.onPause(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> if (event.action == KeyEvent.ACTION_DOWN) {
                if (webview.canGoBack()) {
                    webview.goBack()   //后退
                    return true
                } else {
                    // More than 2000 ms after the last toast, this shows the toast again and
                    // consumes the press. A second press within that window falls through to
                    // super.onKeyDown.
                    if (System.currentTimeMillis()-prevClickMillis>2000) {
                        Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show()
                        prevClickMillis=System.currentTimeMillis()
                        return true
                    }
                }
            }
            else -> {
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
