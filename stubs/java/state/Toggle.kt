// Stand-in for fetch2's FileDownloader "finished" query under the name the app's SwitchDispatcher
// implements.
package state

interface Toggle {
    val isEnabled: Boolean
}
