/*
 * Sets light or dark status-bar icons on API 30 and later; the API 35 entry only forwards to the
 * API 30 path.
 */
package app.statusbar

import android.os.Build
import android.view.Window
import android.view.WindowInsetsController
import androidx.annotation.RequiresApi

/** Light or dark status-bar icons through the window's insets controller. */
object StatusBarHelper {
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.VANILLA_ICE_CREAM)
    fun applyApi35(window: Window, lightStatusBar: Boolean) {
        applyApi30(window, lightStatusBar)
    }

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.R)
    fun applyApi30(window: Window, lightStatusBar: Boolean) {
        val controller = window.insetsController ?: return
        val mask = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        // The mask limits the change to the light-status-bar flag: true sets it, giving dark
        // icons, and false clears it.
        controller.setSystemBarsAppearance(if (lightStatusBar) mask else 0, mask)
    }
}
