// Stand-in for fetch2's Func callback (com.tonyodev.fetch2core.Func; fetch2 is not served): told a
// result once a request of the download manager is done.
package com.tonyodev.fetch2core

interface Func<R> {
    fun call(result: R)
}
