/*
 * Version-check payload holding the update-needed flag, a URL and content text.
 */
package allatro.feixiang.com.data

data class AppInfo(
        val need_update: Boolean,
        val url: String,
        val content: String,
)
