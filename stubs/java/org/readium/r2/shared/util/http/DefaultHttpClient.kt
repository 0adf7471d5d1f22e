// Stand-in for Readium kotlin-toolkit (not served here): its HTTP client. Local EPUB files are all
// this app opens, so the client only carries the user agent it would send.
package org.readium.r2.shared.util.http

class DefaultHttpClient(val userAgent: String? = null)
