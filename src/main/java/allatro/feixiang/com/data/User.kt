/*
 * Immutable user record holding nickname, username, token, photo and avatar strings.
 */
package allatro.feixiang.com.data

data class User(val nickname:String, val username:String, val token:String, val photo:String, val avatar:String)
