/*
 * Makes Retrofit services with Gson bodies and RxJava 2 Observables, all over one shared OkHttp
 * client. baseUrl is read each time createService runs, so changing it affects only services made
 * afterwards.
 */
package allatro.feixiang.com.retrofit

import android.content.Context

import java.io.File

import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import allatro.feixiang.com.util.Constants

object RetrofitClient {
    /** The backend's address, a setting: the portal's host unless pointed elsewhere. */
    var baseUrl = Constants.BASE_URL

    /**
     * Uncached until init swaps in a client with a 10 MiB disk cache under cacheDir/http.
     */
    private var client = OkHttpClient()

    fun init(context: Context) {
        client = OkHttpClient.Builder().cache(Cache(File(context.cacheDir, "http"), 10L * 1024 * 1024)).build()
    }

    /** Sends the access-token header when there is a token. */
    fun <S> createService(serviceClass: Class<S>, accessToken: String?): S {
        // The token is captured per service, so a token set later needs a new service; a null or
        // empty token sends no header.
        val http = client.newBuilder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            if (!accessToken.isNullOrEmpty()) request.header("access-token", accessToken)
            chain.proceed(request.build())
        }.build()
        return Retrofit.Builder().baseUrl(baseUrl).client(http)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(serviceClass)
    }
}
