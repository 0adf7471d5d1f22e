package net.alvalix

import Aa.s
import G0.y_2
import java.io.IOException
import java.util.concurrent.TimeUnit
import app.io.G_2
import app.io.v_2
import app.logging.d_2
import app.logging.f_2

/**
 * Opens a connection to the target server and proceeds to the next interceptor.
 */
object ConnectInterceptor : v_2 {
  override fun a(chain: f_2): G_2 {
    val call = chain.a

    // All three checks run under the call's lock, so they see one consistent state. A failed check
    // throws IllegalStateException.
    synchronized(call) {
      check(call.l) { "released" }
      check(!call.k)
      check(!call.j)
    }

    // `!!` throws NullPointerException here if any of these are null.
    val exchangeFinder = call.g!!
    val connection = exchangeFinder.a()
    val client = call.a
    val socket = connection.e!!
    val source = connection.h!!
    val sink = connection.i!!
    val http2Connection = connection.j
    val codec: d_2 = if (http2Connection != null) {
      s(client, connection, chain, http2Connection)
    } else {
      // Without a multiplexed connection, apply the chain's read and write timeouts directly.
      socket.soTimeout = chain.g
      source.a.b().g(chain.g.toLong(), TimeUnit.MILLISECONDS)
      sink.a.b().g(chain.h.toLong(), TimeUnit.MILLISECONDS)
      N6.a_2(client, connection, source, sink)
    }
    val exchange = y_2(call, exchangeFinder, codec)
    call.i = exchange
    call.n = exchange

    // Both flags are set together under the same lock that guarded the checks.
    synchronized(call) {
      call.j = true
      call.k = true
    }

    // This is checked only after the exchange is already stored on the call.
    if (call.m) throw IOException("Canceled")
    // Proceed with a copy of the chain that carries the new exchange.
    return f_2.a(chain, 0, exchange, null, 61).b(chain.e)
  }
}
