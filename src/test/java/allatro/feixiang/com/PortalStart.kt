package allatro.feixiang.com

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import allatro.feixiang.com.retrofit.RetrofitClient
import backend.Backend

/**
 * The start (`mvn -B -q test -Dtest=PortalStart`), with Robolectric as the host: it has created App
 * from the manifest. This starts the backend replacement, points the app at it, launches the
 * manifest's launcher activity and prints what the portal screen did.
 */
@RunWith(RobolectricTestRunner::class)
class PortalStart {
    @Test
    fun start() {
        RetrofitClient.baseUrl = Backend().url
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val screen = Class.forName(launcher.component!!.className).asSubclass(Activity::class.java)
        val web = shadowOf(Robolectric.buildActivity(screen, launcher).setup().get().findViewById<WebView>(R.id.webview))
        println("${screen.simpleName} loaded ${web.lastLoadedUrl} with headers ${web.lastAdditionalHttpHeaders}")
        for (bridge in listOf("login", "pay")) println("JS bridge '$bridge': ${web.getJavascriptInterface(bridge)?.javaClass?.simpleName}")
        val dialog = until { ShadowDialog.getLatestDialog() as AlertDialog? }
        println("Dialog '${dialog.findViewById<TextView>(R.id.alertTitle)!!.text}':\n${dialog.findViewById<TextView>(android.R.id.message)!!.text}\n" +
                "[${dialog.getButton(DialogInterface.BUTTON_POSITIVE).text}]")
    }
}
