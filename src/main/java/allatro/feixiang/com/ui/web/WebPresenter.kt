/*
 * Bridges the web screen to the token and user repositories. Every request goes through request,
 * which adds it to one CompositeDisposable, so unsubscribe cancels all that are still pending.
 */
package allatro.feixiang.com.ui.web

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import allatro.feixiang.com.data.Result
import allatro.feixiang.com.data.repository.TokenRepository
import allatro.feixiang.com.data.repository.UserRepository

/**
 * Runs each request off the main thread and answers the view on it; an error code or a failed
 * request reaches view.showMessage.
 */
class WebPresenter(private val view: WebContract.View) : WebContract.Presenter {
    private val subscriptions = CompositeDisposable()

    init {
        view.setPresenter(this)
    }

    override fun getToken(params: HashMap<String, String?>) {
        val given = HashMap<String, String>()
        // Null values are dropped because the form map holds only strings: {regSource=qq,
        // unionId=null} sends regSource alone.
        params.forEach { (key, value) -> if (value != null) given[key] = value }
        request(TokenRepository.getToken(given)) { token -> token?.let { view.checkLogin(it.accessToken) } }
    }

    override fun checkLogin() {
        // The answer's data is ignored; code 0 alone makes the view reload.
        request(UserRepository.checkLogin()) { view.refresh() }
    }

    override fun checkVersion(version: String) {
        request(UserRepository.checkVersion(version)) { info -> info?.let { view.showDialog(it) } }
    }

    private fun <T> request(call: Observable<Result<T>>, onData: (T?) -> Unit) {
        // Code 0 passes data, possibly null, to onData; another code shows msg, or "error 401"
        // when msg is null; a failed call, such as HTTP 404, shows the exception's message.
        subscriptions.add(call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.code == 0) onData(result.data) else view.showMessage(result.msg ?: "error ${result.code}")
                }, { error -> view.showMessage(error.message ?: error.toString()) }))
    }

    /** Requests start when they are made. */
    override fun subscribe() {
    }

    override fun unsubscribe() {
        // clear leaves the container usable, unlike dispose, so later requests still run.
        subscriptions.clear()
    }
}
