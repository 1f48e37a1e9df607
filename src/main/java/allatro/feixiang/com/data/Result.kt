/*
 * Mutable response envelope holding a status code that defaults to zero, an optional message and a
 * nullable payload.
 */
package allatro.feixiang.com.data

class Result<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}
