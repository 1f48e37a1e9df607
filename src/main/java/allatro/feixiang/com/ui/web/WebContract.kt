/*
 * The presenter runs the backend requests for the web screen and answers through the view, which
 * reloads, takes a new token, shows an update dialog or shows a message.
 */
package allatro.feixiang.com.ui.web

import allatro.feixiang.com.base.BasePresenter
import allatro.feixiang.com.base.BaseView
import allatro.feixiang.com.data.AppInfo

interface WebContract {
    interface View : BaseView<Presenter> {
        fun refresh()
        fun showMessage(message: String)
        fun checkLogin(accessToken: String)
        fun showDialog(appInfo: AppInfo)
    }

    interface Presenter : BasePresenter {
        fun getToken(params: HashMap<String, String?>)
        fun checkLogin()
        fun checkVersion(version: String)
    }
}
