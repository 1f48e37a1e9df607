/* Part of the RxDownload3 replacement: its settings, which count once the builder is passed to init, which starts with no missions. */
package zlc.season.rxdownload3.core

import android.content.Context
import android.util.Log
import zlc.season.rxdownload3.RxDownload
import zlc.season.rxdownload3.extension.Extension

object DownloadConfig {
    internal lateinit var context: Context
    internal var extensions = listOf<Class<out Extension>>()
    private var debug = false

    fun init(builder: Builder) {
        context = builder.context
        extensions = builder.extensions.toList()
        debug = builder.debug
        synchronized(RxDownload.missions) { RxDownload.missions.clear() }
    }

    internal fun log(message: String) {
        if (debug) Log.d("RxDownload", message)
    }

    /** This replacement keeps no database and shows no notification, so those two settings are accepted only. */
    class Builder private constructor(internal val context: Context) {
        internal val extensions = ArrayList<Class<out Extension>>()
        internal var debug = false

        fun setDebug(debug: Boolean) = apply { this.debug = debug }
        fun enableDb(enable: Boolean) = this
        fun enableNotification(enable: Boolean) = this
        fun addExtension(type: Class<out Extension>) = apply { extensions += type }

        companion object {
            fun create(context: Context) = Builder(context.applicationContext)
        }
    }
}
