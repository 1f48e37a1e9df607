/* Part of the RxDownload3 replacement: what can be run on a downloaded file. */
package zlc.season.rxdownload3.extension

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

interface Extension {
    fun apply(context: Context, file: File)
}

/** Opens the system's package installer on the downloaded APK. */
class ApkInstallExtension : Extension {
    override fun apply(context: Context, file: File) {
        context.startActivity(Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/** Registered by the app, never run by it. */
class ApkOpenExtension : Extension {
    override fun apply(context: Context, file: File) {
    }
}
