/*
 * Wraps the login-check and version-check calls of UserService and returns their observables to
 * callers without further processing.
 */
package allatro.feixiang.com.data.repository

import io.reactivex.Observable

import allatro.feixiang.com.data.AccessToken
import allatro.feixiang.com.data.AppInfo
import allatro.feixiang.com.data.Result
import allatro.feixiang.com.retrofit.RetrofitClient
import allatro.feixiang.com.retrofit.UserService
import allatro.feixiang.com.util.AccessTokenManager

object UserRepository {
    /**
     * A new service is built on every call, so each request uses the access token current at call
     * time, unlike TokenRepository.
     */
    fun checkLogin(): Observable<Result<AccessToken>> {
        return RetrofitClient.createService(UserService::class.java, AccessTokenManager.accessToken).checkLogin()
    }

    fun checkVersion(version: String): Observable<Result<AppInfo>> {
        return RetrofitClient.createService(UserService::class.java, AccessTokenManager.accessToken).checkVersion(version)
    }
}
