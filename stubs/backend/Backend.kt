/*
 * Replacement for the app's backend, on loopback only (MockWebServer): it issues tokens, checks
 * them, answers the version check from its settings and serves the APK.
 */
package backend

import com.google.gson.Gson
import java.net.InetAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.logging.Level
import java.util.logging.Logger
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class Backend(private val latestVersion: String = "1.1.0", private val notes: String = "1.修复了已知问题;\n2.优化了登录") : Dispatcher() {
    private val server = MockWebServer()
    private val users = HashMap<String, Int>()
    private val tokens = HashMap<String, Int>()
    val url: String

    init {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.setDispatcher(this)
        server.start(InetAddress.getLoopbackAddress(), 0)
        url = server.url("/").toString()
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val query = request.requestUrl
        return when (query.encodedPath()) {
            "/api/token" -> token(request.body.readUtf8().split('&').filter { it.contains('=') }
                    .associate { field -> field.split('=', limit = 2).map { URLDecoder.decode(it, "UTF-8") }.let { it[0] to it[1] } })
            "/api/user/check" -> {
                val token = request.getHeader("access-token")
                tokens[token]?.let { answer(0, null, mapOf("uid" to it, "accessToken" to token)) } ?: answer(401, "not signed in")
            }
            "/api/version" -> {
                val asked = query.queryParameter("version")
                if (asked.isNullOrBlank()) answer(400, "version is missing")
                else answer(0, null, mapOf("need_update" to older(asked, latestVersion), "url" to url + "app.apk", "content" to notes))
            }
            "/app.apk" -> MockResponse().setBody(Buffer().write(ByteArray(2048) { it.toByte() }))
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** Finds or makes the user of that regSource and unionId (else openId), and issues a new token. */
    private fun token(fields: Map<String, String>): MockResponse {
        val openId = fields["openId"] ?: return answer(400, "openId is missing")
        val uid = users.getOrPut(fields["regSource"] + ":" + (fields["unionId"] ?: openId)) { users.size + 1 }
        val token = UUID.randomUUID().toString()
        tokens[token] = uid
        return answer(0, null, mapOf("uid" to uid, "accessToken" to token))
    }

    private fun older(asked: String, latest: String): Boolean {
        val a = asked.split('.').map { it.toIntOrNull() ?: 0 }
        val b = latest.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val difference = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (difference != 0) return difference < 0
        }
        return false
    }

    private fun answer(code: Int, msg: String?, data: Any? = null) =
            MockResponse().setBody(Gson().toJson(mapOf("code" to code, "msg" to msg, "data" to data)))
}
