// Stand-in for androidx.datastore's internal read state (androidx.datastore.core.State and its
// subclasses UnInitialized, Data, ReadException, Final), which R8 moved into this package and
// which Kotlin code cannot name in the served datastore (it is `internal` there).
package app.datastore

/** What a DataStore holds: not read yet ([UnInitialized]), its data ([Data]) or why reading failed ([ReadException], [Final]). */
sealed class State

/** Not read yet. */
class UnInitialized : State()

/** The data read, in [value]. */
class Data(@JvmField val value: Any?) : State()

/** Reading failed with [readException]; a later read may succeed. */
class ReadException(@JvmField val readException: Throwable) : State()

/** The store was closed for good, with [finalException]. */
class Final(@JvmField val finalException: Throwable) : State()
