/* Part of the RxDownload3 replacement: a mission's status. */
package zlc.season.rxdownload3.core

open class Status

class Succeed : Status()

class Failed : Status()
