package allatro.feixiang.com.util

import android.content.Context

/**
 * Holds the current access token; init reads the saved one and save keeps it.
 */
object AccessTokenManager {
    private const val PREFS = "access_token"

    var accessToken: String? = null

    fun init(context: Context) {
        accessToken = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREFS, null)
    }

    fun save(context: Context, token: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREFS, token).apply()
    }

    fun clear() {
        accessToken = null
    }
}
