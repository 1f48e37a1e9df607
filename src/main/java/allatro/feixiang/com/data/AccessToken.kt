/*
 * Immutable pair of a numeric user id and its access token.
 */
package allatro.feixiang.com.data

data class AccessToken(
        val uid: Int,
        val accessToken: String,
)
