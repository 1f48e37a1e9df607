/* Part of the RxDownload3 replacement. */
package zlc.season.rxdownload3.helper

import io.reactivex.disposables.Disposable

fun dispose(disposable: Disposable) {
    if (!disposable.isDisposed) disposable.dispose()
}
