package keyboard

import android.view.View

/** Controls the soft keyboard of the window that shows [view]. */
class KeyboardController(val view: View)
