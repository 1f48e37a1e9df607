package allatro.feixiang.com.app

/**
 * The page's `login` bridge; uri is the page to reload once signed in.
 */
interface Login {
    fun wxlogin(uri: String)
    fun qqlogin(uri: String)
}
