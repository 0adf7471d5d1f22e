/*
 * Adapts TLS setup to Android: it picks a socket adapter per socket, builds a certificate-chain
 * cleaner from the trust manager when the platform can wrap it, and uses the platform's CloseGuard
 * and network security policy on newer API levels. The adapter list is built once per instance,
 * and configureTlsExtensions and selectProtocol both use the first adapter in it that matches the
 * socket. The trust-root and CloseGuard overrides fall back to the Platform superclass when the
 * platform feature is unavailable.
 */
package app.tls

import tlsadapter.Android29SocketAdapter
import tlsadapter.AndroidTrustRootIndex
import tlsadapter.ConscryptSocketAdapter
import tlsadapter.Jdk9SocketAdapter
import tlsadapter.OpenJsseSocketAdapter
import tlsadapter.StandardSocketAdapter
import android.net.http.X509TrustManagerExtensions
import android.os.Build
import android.security.NetworkSecurityPolicy
import android.util.CloseGuard
import app.compat.PlatformCallbacks
import certchain.CertificateChainCleaner
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager

class AndroidPlatform : Platform() {
    // Socket adapters that are supported on this device, in order of preference.
    private val trustRootIndex = listOf(
        if (!PlatformCallbacks.isDalvikVm() || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) null else Android29SocketAdapter(),
        StandardSocketAdapter(ConscryptSocketAdapter.Factory),
        StandardSocketAdapter(Jdk9SocketAdapter.Factory),
        StandardSocketAdapter(OpenJsseSocketAdapter.Factory)
    ).filterNotNull().filter { it.isSupported }

    override fun buildTrustRootIndex(trustManager: X509TrustManager): CertificateChainCleaner {
        val extensions = try {
            // The constructor throws IllegalArgumentException for a trust manager the platform
            // cannot wrap, which sends the call to the superclass builder.
            X509TrustManagerExtensions(trustManager)
        } catch (_: IllegalArgumentException) {
            null
        }
        return if (extensions != null) {
            AndroidTrustRootIndex(trustManager, extensions)
        } else {
            super.buildTrustRootIndex(trustManager)
        }
    }

    override fun configureTlsExtensions(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<*>,
    ) {
        // When no adapter matches, nothing is configured, and selectProtocol below returns null.
        trustRootIndex.firstOrNull { socket -> socket.matchesSocket(sslSocket) }
            ?.configureTlsExtensions(sslSocket, hostname, protocols)
    }

    override fun selectProtocol(sslSocket: SSLSocket): String? =
        trustRootIndex.firstOrNull { socket -> socket.matchesSocket(sslSocket) }
            ?.getSelectedProtocol(sslSocket)

    override fun createAndOpenCloseGuard(): Any? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            CloseGuardHelper.create().also { CloseGuardHelper.open(it) }
        } else {
            super.createAndOpenCloseGuard()
        }
    }

    override fun isCleartextTrafficPermitted2(hostname: String): Boolean =
        NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)

    override fun logCloseableLeak(warning: Any?, message: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            (warning as CloseGuard).warnIfOpen()
        } else {
            super.logCloseableLeak(warning, message)
        }
    }

    companion object {
        /**
         * True only on Dalvik at API 29 or above, the same condition under which the Android29
         * adapter is listed.
         */
        @JvmField
        val isSupported = PlatformCallbacks.isDalvikVm() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }
}
