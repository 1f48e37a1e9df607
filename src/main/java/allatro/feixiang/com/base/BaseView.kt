/*
 * View contract, generic over its presenter type, which is injected through setPresenter.
 */
package allatro.feixiang.com.base

interface BaseView<T> {
	fun setPresenter(presenter: T)
}
