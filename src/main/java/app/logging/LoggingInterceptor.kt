@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.logging

import logging.AppLogger
import app.util2.JsonUtils
import java.io.IOException
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.internal.http.HttpMethod
import okhttp3.internal.http.RealInterceptorChain
import okhttp3.internal.http2.ConnectionShutdownException
import okio.Buffer
import okio.buffer

/**
 * Interceptor with several modes and configurable logging verbosity.
 *
 * The [type] parameter selects the interceptor behaviour:
 *  - Type 0 -- Writes the request to the current exchange and reads the
 *    response from the server, honouring `Expect: 100-continue`.
 *  - Type 1 -- Blocked-request interceptor. Returns a local 400 response for
 *    requests targeting `https://example.com/`, effectively preventing them
 *    from reaching the network layer.
 *  - Any other type -- Full request/response logging with per-request ID,
 *    timing, parameter inspection, JSON body logging, and multipart
 *    form inspection.
 *
 * Features include:
 *  - Request ID made of a running counter followed by an 8-digit random number
 *  - Per-request `X-Log-Level` header naming a [Level] (FULL when missing or unknown)
 *  - JSON body logging
 *  - Multipart form part enumeration
 *  - Elapsed-time tracking
 *
 * @see Level
 */
class LoggingInterceptor(val type: Int): Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return when (type) {
            0 -> interceptCall(chain)

            1 -> interceptBlocked(chain)

            else -> interceptLogged(chain)
        }
    }

    /**
     * Type 0: sends the request headers and body through the chain's exchange
     * and reads the response from the server.
     *
     * For `"Expect: 100-continue"` requests the headers are flushed and the
     * response headers are read before the body is sent; if a response arrives,
     * the body is not transmitted.
     *
     * @param chain interceptor chain holding the active exchange
     * @return the response read from the server
     */
    private fun interceptCall(chain: Interceptor.Chain): Response {
        // This needs a chain that already holds an exchange; otherwise the cast or the assertion
        // throws.
        val realChain = chain as RealInterceptorChain
        val exchange = realChain.exchange!!
        val request = chain.request()
        val requestBody = request.body
        val sentRequestMillis = System.currentTimeMillis()

        var invokeStartEvent = true
        var responseBuilder: Response.Builder? = null
        var sendRequestException: IOException? = null
        try {
            exchange.writeRequestHeaders(request)

            if (HttpMethod.permitsRequestBody(request.method) && requestBody != null) {
                // The headers are flushed and a reply is awaited before any body is sent. A null
                // builder means the server answered 100 Continue, so the body follows. A non-null
                // builder is the final response, so the body is dropped.
                if ("100-continue".equals(request.header("Expect"), ignoreCase = true)) {
                    exchange.flushRequest()
                    responseBuilder = exchange.readResponseHeaders(true)
                    exchange.responseHeadersStart()
                    invokeStartEvent = false
                }
                if (responseBuilder == null) {
                    val bufferedRequestBody = exchange.createRequestBody(request, false).buffer()
                    requestBody.writeTo(bufferedRequestBody)
                    bufferedRequestBody.close()
                } else {
                    exchange.noRequestBody()
                    // On a non-multiplexed connection the announced body was never sent, so the
                    // connection takes no further exchanges.
                    if (!exchange.connection.isMultiplexed) {
                        exchange.noNewExchangesOnConnection()
                    }
                }
            } else {
                exchange.noRequestBody()
            }

            exchange.finishRequest()
        } catch (e: IOException) {
            // Shutdown errors, and errors the exchange has not recorded as failures, propagate at
            // once. Otherwise the error is kept, and reading the response is still attempted.
            if (e is ConnectionShutdownException) {
                throw e
            }
            if (!exchange.hasFailure) {
                throw e
            }
            sendRequestException = e
        }

        try {
            if (responseBuilder == null) {
                responseBuilder = exchange.readResponseHeaders(false)!!
                if (invokeStartEvent) {
                    exchange.responseHeadersStart()
                    invokeStartEvent = false
                }
            }
            var response = responseBuilder
                .request(request)
                .handshake(exchange.connection.handshake())
                .sentRequestAtMillis(sentRequestMillis)
                .receivedResponseAtMillis(System.currentTimeMillis())
                .build()
            var code = response.code

            // Informational responses are skipped in favour of the real one
            if (code == 100 || code == 103) {
                responseBuilder = exchange.readResponseHeaders(false)!!
                if (invokeStartEvent) {
                    exchange.responseHeadersStart()
                }
                response = responseBuilder
                    .request(request)
                    .handshake(exchange.connection.handshake())
                    .sentRequestAtMillis(sentRequestMillis)
                    .receivedResponseAtMillis(System.currentTimeMillis())
                    .build()
                code = response.code
            }

            exchange.responseHeadersEnd(response)

            response = response.newBuilder()
                .body(exchange.openResponseBody(response))
                .build()
            // A "close" from either the request or the response stops the connection from being
            // reused.
            if ("close".equals(response.request.header("Connection"), ignoreCase = true) ||
                "close".equals(response.header("Connection"), ignoreCase = true)) {
                exchange.noNewExchangesOnConnection()
            }
            val body = response.body
            // A 204 or 205 must not carry content. An unknown length (-1) or zero passes this
            // check.
            if ((code == HttpURLConnection.HTTP_NO_CONTENT || code == HttpURLConnection.HTTP_RESET) && (body?.contentLength() ?: -1L) > 0L) {
                throw ProtocolException("HTTP $code had non-zero Content-Length: ${body?.contentLength()}")
            }
            return response
        } catch (e: IOException) {
            // When sending had already failed, that first error wins, and the read error is
            // attached to it as suppressed.
            if (sendRequestException != null) {
                sendRequestException.addSuppressed(e)
                throw sendRequestException
            }
            throw e
        }
    }

    /**
     * Blocked-request mode. Checks whether the request URL points to the
     * placeholder `https://example.com/` host; if so, returns a 400 response
     * without making a network call.  Otherwise, delegates to the next chain.
     *
     * @param chain interceptor chain exposing the request
     * @return a locally-constructed 400 response or the network response
     */
    private fun interceptBlocked(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.url.toString().startsWith("https://example.com/")) {
            Response.Builder().let { builder ->
                builder.request(request)
                builder.protocol(Protocol.HTTP_1_1)
                builder.code(400)
                builder.message("Blocked request to placeholder baseUrl")
                builder.body("Blocked request to placeholder baseUrl".toResponseBody(null))
                return builder.build()
            }
        } else {
            return chain.proceed(request)
        }
    }

    /**
     * Full logging mode. Every request gets an ID built from the running
     * counter and an 8-digit zero-padded random number. For every request whose
     * `X-Log-Level` header is anything other than `"true"`, the interceptor:
     *
     * 1. Logs request details -- URL, method, query params, and body --
     *    at the level named by the `X-Log-Level` header (FULL when missing
     *    or unknown, nothing at NONE).
     * 2. Proceeds to the network, measuring elapsed time.
     * 3. Logs response details -- status code, elapsed time, and body --
     *    again honouring the configured log level.
     *
     * @param chain interceptor chain exposing the request and proceed callback
     * @return the response from the server; a logged JSON body is replaced by
     *   a copy of the text that was read
     */
    private fun interceptLogged(chain: Interceptor.Chain): Response {
        // The ID is the counter's digits followed by a zero-padded random number from 0 to
        // 99999999; counter 12 and random 345 give "1200000345". The counter is advanced only
        // after the ID is built, so the first request uses 0.
        val counter = synchronized(Companion) { requestCounter++ }
        val requestId = String.format(Locale.US, "$counter%08d", (0..99999999).random())

// Capture the number of milliseconds when the request started.
        val startNanos = System.currentTimeMillis()

        var request=chain.request()
        val logHeader = request.header("X-Log-Level")
        // The value "true" skips all logging and only proceeds. Any other value, or none, reaches
        // the level lookup below.
        if (logHeader != "true") {
            val logHeader2 = request.header("X-Log-Level")
            // The header is matched against Level names without regard to case, so "basic" selects
            // BASIC. A missing or unknown value falls back to FULL.
            val level = Level.values().firstOrNull { entry ->
                entry.name == logHeader2?.uppercase(Locale.ROOT) } ?: Level.FULL

            if (level !== Level.NONE) {
                // Build request log message
                val sb2 = StringBuilder()
                var url = request.url
                JsonUtils.appendTitle("Request $requestId - ${url.encodedPath}", sb2)

                JsonUtils.appendLine("Domain: ${url.host}", sb2)
                JsonUtils.appendLine("Path: ${url.encodedPath}", sb2)
                JsonUtils.appendLine("Method: ${request.method}", sb2)

                // Query parameters
                if (url.queryParameterNames.isNotEmpty()) {
                    JsonUtils.appendLine("Query Parameters:", sb2)
                    // Below FULL, only the number of query parameters is logged, never their
                    // values.
                    when (level) {
                        Level.FULL -> {
                            for (param in url.queryParameterNames) {
                                val value = url.queryParameter(param)
                                JsonUtils.appendLine("  $param: $value", sb2)
                            }
                        }

                        else -> {
                            JsonUtils.appendLine("  ${url.queryParameterNames.size} values", sb2)
                        }
                    }
                }

                // Body
                var body = request.body
                if (body != null) {

                    // --- Handle JSON body ---
                    if (isJsonMediaType(body.contentType())) {
                        val ress = Buffer().use { buffer ->
                            body.writeTo(buffer)
                            buffer.readUtf8()
                        }
                        JsonUtils.appendJsonBody(sb2, ress, level)

                    } else if (body is MultipartBody) {
                        // The parts of a multipart body are listed only at FULL.
                        when (level) {
                            Level.FULL -> {
                                JsonUtils.appendLine("Body: Multipart Form Data", sb2)
                                for (part in body.parts) {

                                    val disposition = part.headers?.get("Content-Disposition")
                                    var fieldName = "unknown"
                                    var data_type = "Unknown Type"
                                    val requestBody = part.body
                                    // Handle file part
                                    if (disposition != null && disposition.contains(
                                            "filename"
                                        )
                                    ) {
                                        fieldName = try {
                                            // The lazy group stops at the first closing quote, so
                                            // 'filename="a.png"' yields a.png. No match falls back
                                            // to "unknown".
                                            Regex("filename=\"(.+?)\"").find(disposition)?.groupValues?.get(
                                                1
                                            ) ?: "unknown"
                                        } catch (e: Exception) {
                                            "unknown"
                                        }
                                        data_type = requestBody.contentType()?.toString()
                                            ?: "Unknown Type"

                                        JsonUtils.appendLine("   File: [$data_type] - \"$fieldName\" ", sb2)
                                        // Handle normal form field
                                    } else if (disposition != null && disposition.contains("name")) {
                                        fieldName = try {
                                            Regex("name=\"(.+?)\"").find(disposition)?.groupValues?.get(
                                                1
                                            ) ?: "unknown"
                                        } catch (e: Exception) {
                                            "unknown"
                                        }

                                        // The field body is copied into a scratch buffer, and the
                                        // request itself is sent unchanged. Any failure while
                                        // reading or decoding logs "<<binary data>>" instead.
                                        val value = try {
                                            Buffer().use { buffer ->
                                                requestBody.writeTo(buffer)
                                                buffer.readUtf8()
                                            }
                                        } catch (e: Exception) {
                                            "<<binary data>>"
                                        }

                                        JsonUtils.appendLine("  Field: $fieldName = $value", sb2)
                                        // Fallback
                                    } else {
                                        data_type = requestBody.contentType()?.toString()
                                            ?: "Unknown Type"

                                        JsonUtils.appendLine("  Part: [$data_type]", sb2)
                                    }

                                }
                            }

                            else -> {
                                JsonUtils.appendLine("Body: [MULTIPART Body]", sb2)
                            }

                        }
                    } else {
                        JsonUtils.appendLine("Body: [OTHER TYPE Body]", sb2)

                    }
                }

                AppLogger.tag("API_LOG")
                AppLogger.log("${sb2.toString()}")
            }

            var response = chain.proceed(request)

            // The start time is taken before the request log is built, so this value in
            // milliseconds also includes the time spent logging the request.
            val tookNanos = System.currentTimeMillis() - startNanos

            if (level !== Level.NONE) {

                // Build response log message

                val sb = StringBuilder()
                JsonUtils.appendTitle("Response $requestId", sb)

                JsonUtils.appendLine("Path: ${response.request.url.encodedPath}", sb)
                JsonUtils.appendLine("Status: ${response.code}", sb)
                JsonUtils.appendLine("Time Elapsed: ${tookNanos}ms", sb)

                val body = response.body
                val contentType = body?.contentType()

                if (isJsonMediaType(contentType)) {
                    // A JSON match implies a non-null content type, which in turn came from a
                    // non-null body, so this assertion holds here.
                    val ress = body!!.string()
                    // The body was consumed, so hand on a copy of its text
                    response = response.newBuilder().body(ress.toResponseBody(contentType)).build()

                    JsonUtils.appendJsonBody(sb, ress, level)
                } else {
                    // A non-JSON response body is never read, so the caller receives it untouched.
                    JsonUtils.appendLine("Body: Body with content type - ${contentType?.toString()}]", sb)

                }
                AppLogger.tag("API_LOG")
                AppLogger.log("${sb.toString()}")
            }

            return response


        } else {
            return chain.proceed(request)
        }

    }
    companion object {
        /**
         * This counter is shared by every instance and every mode in the process.
         */
        var requestCounter: Long = 0

        /**
         * Returns `true` if the supplied [MediaType] represents a JSON payload
         * (`application/json`).
         *
         * @param mediaType the content type to test, may be `null`
         * @return whether the media type is JSON
         */
        fun isJsonMediaType(mediaType: MediaType?): Boolean {
            // A null media type yields "null/null" and never matches. Only type and subtype are
            // compared, so "application/json; charset=utf-8" matches but
            // "application/problem+json" does not.
            val typeStr = (mediaType?.type + "/" + mediaType?.subtype)
            return typeStr == "application/json"
        }
    }
}
