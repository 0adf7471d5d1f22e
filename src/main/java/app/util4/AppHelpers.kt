/*
 * Standalone top-level helpers that share no state from one call to the next. One helper runs an
 * RC4 key schedule with a built-in key and XORs bytes with the resulting keystream, and because
 * each call starts a fresh schedule, applying it twice restores the input. Others work on Android
 * views and permissions: they release pooled-view listeners across a view tree, check a runtime
 * permission together with its app op, and read a toolbar's private title view by reflection. The
 * rest support Koin modules and HTTP: they flatten module includes in order, map single-bit type
 * flags to their indices, and separate end-to-end headers from connection-level ones.
 */
package app.util4

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Build
import android.os.Process
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.allViews
import com.ralravik.eclass.R
import com.ralravik.eclass.includes.MyApplication
import com.google.android.gms.internal.measurement.OutlinedHelpers
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.module.Module
import pooling.ListenerHolder
import pooling.PoolingContainerListener
import streams.StateHolder

/**
 * The array is transformed in place and the same array is returned, or null if key scheduling
 * throws.
 */
fun rc4Transform(bytes: ByteArray): ByteArray? {
    // RC4 key scheduling; a failure here yields null
    val state = StateHolder(3).apply {
        // The permutation starts as the identity over 0..255 and is then scrambled by the key.
        // first and second are the two keystream indices, both starting at 0.
        data = IntArray(256) { index -> index }
        first = 0
        second = 0
        val key = "QrMgt8GGYI6T52ZY5AnhtxkLzb8egpFn3j5JELI8H6wtACbUnZ5cc3aYTsTRbmkAkRJeYbtx92LPBWm7nBO9UIl7y5i5MQNmUZNf5QENurR5tGyo7yJ2G0MBjWvy6iAtlAbacKP0SwOUeUWx5dsBdyhxa7Id1APtybSdDgicBDuNjI0mlZFUzZSS9dmN8lBD0WTVOMz0pRZbR3cysomRXOO1ghqjJdTcyDIxzpNAEszN8RMGjrzyU7Hjbmwi6YNK"
        var j = 0
        var i = 0
        try {
            for (index in 0 until 256) {
                val table = data as IntArray
                val temp = table[index]
                // The key is indexed modulo 256, not modulo its length, so only its first 256
                // characters are used and it must have at least that many, otherwise the exception
                // makes the function return null.
                j = (key[i].code + temp + j) % 256
                table[index] = table[j]
                table[j] = temp
                i = (i + 1) % 256
            }
        } catch (e: Exception) {
            return null
        }
    }

    // XOR the input in place with the keystream
    var b = state.first
    var c = state.second
    for (i in bytes.indices) {
        // RC4 output step: advance b, add the entry at b to c, swap the two entries, and use their
        // sum modulo 256 as the keystream index.
        b = (b + 1) % 256
        val table = state.data as IntArray
        val temp = table[b]
        c = (c + temp) % 256
        table[b] = table[c]
        table[c] = temp
        val t = (table[b] + temp) % 256
        // The caller's array is overwritten byte by byte.
        bytes[i] = (table[t] xor bytes[i].toInt()).toByte()
    }

    state.first = b
    state.second = c
    return bytes
}

fun View.clearPoolingContainerListeners() {
    // allViews covers this view and every descendant. A view without a holder gets an empty one
    // attached as its tag, so every view in the tree ends up with one.
    this.allViews.forEach { current ->
        val holder = current.getTag(R.id.pooling_container_listener_holder_tag) as ListenerHolder?
            ?: ListenerHolder().also { newHolder ->
                current.setTag(R.id.pooling_container_listener_holder_tag, newHolder)
            }

        val listeners = holder.listeners
        val lastIndex = listeners.lastIndex
        // Listeners are released in reverse registration order.
        for (i in lastIndex downTo 0) {
            (listeners[i] as PoolingContainerListener).onRelease()
        }
    }
}

// Returns 0 when granted, -1 when the permission is denied, -2 when the app op is denied
fun checkAppOpPermission(context: Context, permission: String): Int {
    val selfPid = Process.myPid()
    val appUid = Process.myUid()
    val packageName: String? = context.packageName

    // Checked against this process's own pid and uid, so it reports whether the app itself holds
    // the permission.
    val baseAccess = context.checkPermission(permission, selfPid, appUid)
    if (baseAccess == PackageManager.PERMISSION_DENIED) {
        return -1
    }

    // A permission with no matching app op needs only the plain grant.
    val op = AppOpsManager.permissionToOp(permission) ?: return 0

    var callerPackage = packageName
    // Without a package name, the first package registered for the uid is used, and a uid with no
    // packages counts as denied.
    if (callerPackage == null) {
        val packages = context.packageManager.getPackagesForUid(appUid)
        if (packages == null || packages.size <= 0) {
            return -1
        }
        callerPackage = packages[0]
    }

    val mode = if (Process.myUid() == appUid && context.packageName == callerPackage) {
        // From Android Q, the op must be allowed both for the calling uid with the package and for
        // this app's uid with the context's op package. A missing AppOpsManager counts as ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val appOps = context.getSystemService(AppOpsManager::class.java)
            val callingUid = Binder.getCallingUid()

            var opMode = if (appOps == null) {
                AppOpsManager.MODE_IGNORED
            } else {
                appOps.checkOpNoThrow(op, callingUid, callerPackage)
            }

            if (opMode == AppOpsManager.MODE_ALLOWED) {
                val proxyPackage = context.opPackageName
                opMode = if (appOps != null) {
                    appOps.checkOpNoThrow(op, appUid, proxyPackage)
                } else {
                    AppOpsManager.MODE_IGNORED
                }
            }
            opMode
        } else {
            // Before Q, noteProxyOpNoThrow both checks and records the op for the package.
            context.getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, callerPackage)
        }
    } else {
        // Taken when the package name had to be looked up from the uid.
        context.getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, callerPackage)
    }

    // Any mode other than allowed, such as ignored or errored, maps to -2.
    return if (mode != AppOpsManager.MODE_ALLOWED) -2 else 0
}

@OptIn(KoinInternalApi::class)
fun flattenModules(modules: List<Module>): Set<Module> {
    // Depth-first: a parent comes before its includes, and its includes come before its later
    // siblings. The Set drops modules already added and keeps first-seen order, so [A including B
    // and C, D] gives A, B, C, D.
    var orderedModules: Set<Module> = emptySet()
    var pending = modules

    while (pending.isNotEmpty()) {
        val current = pending.firstOrNull() ?: throw IllegalStateException("Flatten - No head element in list")
        val remaining = pending.subList(1, pending.size)

        pending = if (current.includedModules.isEmpty()) {
            remaining
        } else {
            current.includedModules + remaining
        }
        orderedModules = orderedModules + current
    }

    return orderedModules
}

fun bitIndexOfType(type: Int) =
    when (type) {
        1 -> 0
        2 -> 1
        4 -> 2
        8 -> 3
        16 -> 4
        32 -> 5
        64 -> 6
        128 -> 7
        256 -> 8
        512 -> 9
        else -> throw IllegalArgumentException(OutlinedHelpers.prefixed(type, "type needs to be >= FIRST and <= LAST, type="))
    }

/**
 * Case-insensitive. It returns false only for these eight connection-level header names and true
 * for every other name.
 */
fun isEndToEndHeader(header: String): Boolean =
    !header.equals("Connection", ignoreCase = true) &&
        !header.equals("Keep-Alive", ignoreCase = true) &&
        !header.equals("Proxy-Authenticate", ignoreCase = true) &&
        !header.equals("Proxy-Authorization", ignoreCase = true) &&
        !header.equals("TE", ignoreCase = true) &&
        !header.equals("Trailers", ignoreCase = true) &&
        !header.equals("Transfer-Encoding", ignoreCase = true) &&
        !header.equals("Upgrade", ignoreCase = true)

/**
 * Runs the declaration block against a new Module created with false and returns that module.
 */
fun createModule(moduleDeclaration: Module.() -> Unit): Module =
    Module(false).apply(moduleDeclaration)

fun accessToolbarTitleView(toolbar: Toolbar) {
    try {
        // getDeclaredField looks only at the toolbar's exact class, so a Toolbar subclass throws
        // NoSuchFieldException. That failure, like an access failure, is swallowed and execution
        // continues.
        val field =
            toolbar.javaClass.getDeclaredField("mTitleTextView")
        field.isAccessible = true
        val titleTextView = field[toolbar] as TextView?
    } catch (e: NoSuchFieldException) {
    } catch (e: IllegalAccessException) {
    }
    MyApplication.logTag
}
