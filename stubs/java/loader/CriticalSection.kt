// Stand-in for datatransport's SynchronizationGuard.CriticalSection, which the app's
// SwitchDispatcher implements: the work run inside one database transaction.
package loader

interface CriticalSection {
    fun refreshTransportContexts(): Any?
}
