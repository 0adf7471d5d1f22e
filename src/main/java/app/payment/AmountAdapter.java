/*
 * Adapts text items for two screens, and the constructor used fixes a kind that every later call
 * switches on. Kind 0 serves a grid of amounts for PaymentOptionsFragment: the adapter holds the
 * amounts, but each cell shows the entry at the same index of a separate label list. A cell is
 * highlighted when its index equals the fragment's selectedIndex. Kind 1 serves a spinner for
 * AccountFragment over a String array: the closed spinner shows white text, while the drop-down
 * hides the first entry, hides the fourth when it is empty, and colours entries by position.
 */
package app.payment;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.account.AccountFragment;

import app.model2.AppUtils;

import com.ralravik.eclass.R;

import java.util.ArrayList;

public final class AmountAdapter extends ArrayAdapter {
    /**
     * Only 0 or 1, set by the constructors; getView treats anything but 0 as the spinner, and
     * getDropDownView treats anything but 1 as a plain row.
     */
    public final int kind;
    public final Fragment activity;
    /**
     * Holds an ArrayList of labels for kind 0, and for kind 1 the same String array the adapter
     * lists; each branch casts it back to the type its constructor stored.
     */
    public final Object items;

    /**
     * The labels are read by the same position as the items, so the label list needs at least as
     * many entries as the items list or ArrayList.get throws.
     */
    public AmountAdapter(PaymentOptionsFragment fragment, Context context, ArrayList items, ArrayList labels) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.kind = 0;
        this.activity = fragment;
        this.items = labels;
    }

    public AmountAdapter(AccountFragment fragment, Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        this.kind = 1;
        this.activity = fragment;
        this.items = items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (this.kind) {
            case 0:
                PaymentOptionsFragment fragment = (PaymentOptionsFragment) this.activity;
                // super.getView may hand back the recycled convertView, so every attribute below
                // is set again on each call rather than left over from an earlier position.
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                textView.setLayoutParams((RelativeLayout.LayoutParams) textView.getLayoutParams());
                textView.setGravity(Gravity.CENTER);
                textView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
                // The label at the same index replaces the item text that super.getView bound, so
                // the item at position 2 is displayed as the label at index 2.
                textView.setText((CharSequence) ((ArrayList) this.items).get(position));
                textView.setBackgroundResource(R.drawable.epayment_relaod_amount_grid_item);
                // Selection is read from the fragment on each bind, so a new selectedIndex shows
                // only once the grid redraws its cells.
                if (position == fragment.selectedIndex) {
                    textView.setBackgroundResource(R.drawable.epayment_relaod_amount_grid_item_selected);
                    textView.setTextColor(fragment.getResources().getColor(R.color.white));
                    return textView;
                }
                // Colour and background are reset for unselected cells because a recycled view may
                // still carry the selected style.
                textView.setTextColor(fragment.getResources().getColor(R.color.black));
                textView.setBackgroundResource(R.drawable.epayment_relaod_amount_grid_item);
                return textView;
            default:
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextSize(16.0f);
                tv.setTextColor(((AccountFragment) this.activity).getResources().getColorStateList(R.color.white));
                return tv;
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        switch (this.kind) {
            case 1:
                super.getDropDownView(position, convertView, parent);
                View result;
                TextView textView;
                // A fresh zero-height TextView marked GONE takes no space in the open list, while
                // the spinner still counts the position.
                if (position == 0) {
                    // the first entry is kept out of the drop-down list
                    textView = new TextView(getContext());
                    result = textView;
                    textView.setVisibility(View.GONE);
                    textView.setHeight(0);
                } else {
                    // Passing null instead of convertView makes the superclass build a fresh row,
                    // so a hidden placeholder from position 0 or 3 is never reused as a visible
                    // row.
                    result = super.getDropDownView(position, null, parent);
                    textView = (TextView) result;
                    AccountFragment accountFragment = (AccountFragment) this.activity;
                    textView.setTextColor(accountFragment.getResources().getColor(R.color.white));
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(16.0f);
                    textView.setPadding(0, AppUtils.dpToPx(10, getContext()), 0, AppUtils.dpToPx(10, getContext()));
                    textView.setBackgroundColor(accountFragment.getResources().getColor(R.color.white));
                    if (position == 1) {
                        textView.setTextColor(accountFragment.getResources().getColor(R.color.gray));
                    }
                    String[] labels = (String[]) this.items;
                    if (position == 2) {
                        // With exactly four entries and an empty fourth, the third entry is red.
                        // Otherwise, as with three entries or a non-empty fourth, it is yellow,
                        // and when the app language is "en" it also gets a smaller size and may
                        // wrap with a trailing ellipsis.
                        if (labels.length == 4 && labels[3].equals("")) {
                            textView.setTextColor(accountFragment.getResources().getColor(R.color.red));
                        } else {
                            textView.setTextColor(accountFragment.getResources().getColor(R.color.yellow));
                            if (AppUtils.getAppLanguage().equals("en")) {
                                textView.setTextSize((float) AppUtils.dpToPx(6, getContext()));
                                textView.setSingleLine(false);
                                textView.setEllipsize(TextUtils.TruncateAt.END);
                            }
                        }
                    } else if (position == 3) {
                        // Position 3 exists only when the array has at least four entries, so
                        // labels[3] is in range. An empty fourth entry is swapped for a gone,
                        // zero-height placeholder.
                        if (!labels[3].equals("")) {
                            textView.setTextColor(accountFragment.getResources().getColor(R.color.absent_color));
                        } else {
                            textView = new TextView(getContext());
                            result = textView;
                            textView.setVisibility(View.GONE);
                            textView.setHeight(0);
                        }
                    }
                }
                return result;
            default:
                return super.getDropDownView(position, convertView, parent);
        }
    }
}
