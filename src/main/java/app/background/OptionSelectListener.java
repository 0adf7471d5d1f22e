/*
 * Receives the row index picked in an option list such as ImageOptionDialogFragment.
 */
package app.background;

public interface OptionSelectListener {
	void onOptionSelected(int which);
}
