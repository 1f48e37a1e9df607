/*
 * Posts the given fields form-encoded to api/token and yields the wrapped access token.
 */
package allatro.feixiang.com.retrofit

import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import allatro.feixiang.com.data.AccessToken
import allatro.feixiang.com.data.Result

interface TokenService {
    @FormUrlEncoded
    @POST("api/token")
    fun getToken(@FieldMap params: Map<String, String>): Observable<Result<AccessToken>>
}
