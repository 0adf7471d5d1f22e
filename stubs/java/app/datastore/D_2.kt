// Stand-in for androidx.datastore's internal read state (androidx.datastore.core.State and its
// subclasses UnInitialized, Data, ReadException, Final), which R8 moved into this package and
// which Kotlin code cannot name in the served datastore (it is `internal` there).
package app.datastore

/** What a DataStore holds: not read yet ([E_2]), its data ([a_2]) or why reading failed ([g_2], [h_2]). */
sealed class D_2

/** Not read yet. */
class E_2 : D_2()

/** The data read, in [a]. */
class a_2(@JvmField val a: Any?) : D_2()

/** Reading failed with [a]; a later read may succeed. */
class g_2(@JvmField val a: Throwable) : D_2()

/** The store was closed for good, with [a]. */
class h_2(@JvmField val a: Throwable) : D_2()
