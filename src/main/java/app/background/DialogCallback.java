/*
 * Pair of dialog outcomes: cancelled, or confirmed with a string value.
 */
package app.background;

import android.content.DialogInterface;

public interface DialogCallback {
	void onCancelled(DialogInterface dialogInterface);

	void onConfirmed(DialogInterface dialogInterface, String str);
}
