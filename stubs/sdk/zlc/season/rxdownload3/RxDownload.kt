/*
 * Replacement for RxDownload3: each URL is a mission whose file goes, through OkHttp, into the
 * app's own files, and whose status is given now and on each change.
 */
package zlc.season.rxdownload3

import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import zlc.season.rxdownload3.core.DownloadConfig
import zlc.season.rxdownload3.core.Failed
import zlc.season.rxdownload3.core.Status
import zlc.season.rxdownload3.core.Succeed
import zlc.season.rxdownload3.extension.Extension

object RxDownload {
    private val client = OkHttpClient()
    internal val missions = HashMap<String, Mission>()

    internal class Mission(val url: String) {
        val file = File(DownloadConfig.context.filesDir, "downloads/" + url.substringAfterLast('/').substringBefore('?'))
        val status = BehaviorProcessor.createDefault(Status()).toSerialized()
        private var running = false

        @Synchronized
        fun start() {
            if (running) return
            running = true
            Schedulers.io().scheduleDirect {
                val result = try {
                    download()
                    Succeed()
                } catch (e: Exception) {
                    DownloadConfig.log("$url failed: $e")
                    Failed()
                }
                synchronized(this) { running = false }
                // Only this final Succeed or Failed follows the default Status; RxDownload3 also
                // reports progress while downloading.
                status.onNext(result)
            }
        }

        private fun download() {
            // The whole file is fetched in one request each time, while RxDownload3 can resume
            // partial files.
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
                file.parentFile!!.mkdirs()
                file.outputStream().use { response.body()!!.byteStream().copyTo(it) }
            }
            DownloadConfig.log("$url saved to $file")
        }
    }

    private fun mission(url: String) = synchronized(missions) { missions.getOrPut(url) { Mission(url) } }

    fun create(url: String, autoStart: Boolean): Flowable<Status> {
        val mission = mission(url)
        if (autoStart) mission.start()
        return mission.status
    }

    fun start(url: String): Maybe<Any> = Maybe.fromCallable<Any> { mission(url).start() }

    /** Runs the extension on the mission's file, if that extension was registered through DownloadConfig.init. */
    fun extension(url: String, type: Class<out Extension>): Maybe<Any> = Maybe.fromCallable<Any> {
        if (type in DownloadConfig.extensions) type.newInstance().apply(DownloadConfig.context, mission(url).file)
    }
}
