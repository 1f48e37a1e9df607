/*
 * Forwards token-request parameters to a Retrofit TokenService and returns its observable result
 * unchanged.
 */
package allatro.feixiang.com.data.repository

import io.reactivex.Observable

import allatro.feixiang.com.data.AccessToken
import allatro.feixiang.com.data.Result
import allatro.feixiang.com.retrofit.RetrofitClient
import allatro.feixiang.com.retrofit.TokenService
import allatro.feixiang.com.util.AccessTokenManager

object TokenRepository {
    /**
     * This is built once, on first access, so it carries whatever token AccessTokenManager held at
     * that moment.
     */
    private val mTokenService = RetrofitClient.createService(TokenService::class.java, AccessTokenManager.accessToken)
    fun getToken(params: Map<String, String>): Observable<Result<AccessToken>> {
        return mTokenService.getToken(params)
    }
}
