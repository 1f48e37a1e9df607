package allatro.feixiang.com.util

object Constants {
    //微信 appid appsecret
    const val APP_ID = "YOUR_WEIXIN_APP_ID"
    const val APP_SECRET = "YOUR_WEIXIN_APP_SECRET"

    /** The API's default base URL, the portal's host; RetrofitClient.baseUrl may point elsewhere. */
    const val BASE_URL = "https://portal.example/"
}
