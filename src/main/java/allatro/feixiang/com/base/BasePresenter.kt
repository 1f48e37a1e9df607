/*
 * Presenter lifecycle contract that implementers fulfil with paired subscribe and unsubscribe
 * calls.
 */
package allatro.feixiang.com.base

interface BasePresenter {
	fun subscribe()
	fun unsubscribe()
}
