/*
 * checkLogin relies on the access-token header the client adds; checkVersion sends the given
 * version as a query parameter.
 */
package allatro.feixiang.com.retrofit

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

import allatro.feixiang.com.data.AccessToken
import allatro.feixiang.com.data.AppInfo
import allatro.feixiang.com.data.Result

interface UserService {
    @GET("api/user/check")
    fun checkLogin(): Observable<Result<AccessToken>>

    @GET("api/version")
    fun checkVersion(@Query("version") version: String): Observable<Result<AppInfo>>
}
