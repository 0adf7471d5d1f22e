/*
 * Static UI helpers: parsing a date string, showing and hiding the soft keyboard, and filling a
 * user card view with a localized name, class line and remote avatar image. The helpers share no
 * state, apart from the two public static flags, which any code in the process can read or write.
 */
package app.model;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralravik.eclass.R;
import com.bumptech.glide.Glide;

import app.model2.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class UiUtils {

    public static Boolean flagOne = false, flagTwo = false;

    /**
     * Returns null for null or empty input, or when no pattern parses it. Patterns are tried in
     * order and the first success wins; there is only one pattern here. SimpleDateFormat is
     * lenient by default and parse ignores trailing characters, so extra text after a valid date
     * still parses.
     */
    public static Date parseDate(String strDate) {

        if (strDate == null || strDate.isEmpty()) {

            return null;
        }

        String[] patternsDate = {"yyyy-MM-dd"};

        for (String pDate : patternsDate) {

            try {
                return new SimpleDateFormat(pDate, Locale.US).parse(strDate);
            } catch (Exception e) {
                // try the next pattern
            }
        }

        return null;
    }

    /**
     * Does nothing when view is null, so callers may pass an unfocused or missing view.
     */
    public static void hideKeyboard(Context context, View view) {

        if (view != null) {

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Chooses texts by app language: "zh" or "zh_TW" uses the Chinese names, and "en" uses the
     * English ones. Any other language leaves both text views as they were. The class line joins
     * the second name and sortOrder2 with " - ".
     */
    public static void bindUserCard(View v, Context context, SchoolInfo schoolInfo, BilingualItem bilingualItem) {

        ImageView ivUserIcon = (ImageView) v.findViewById(R.id.iv_user_icon);
        TextView tvUserName = (TextView) v.findViewById(R.id.tv_user_name);
        TextView tvUserClass = (TextView) v.findViewById(R.id.tv_user_class);

        if (AppUtils.getAppLanguage().equals("zh") || AppUtils.getAppLanguage().equals("zh_TW")) {

            tvUserName.setText(bilingualItem.nameZh);

            tvUserClass.setText(bilingualItem.nameZh2 + " - " + bilingualItem.sortOrder2);

        } else if (AppUtils.getAppLanguage().equals("en")) {

            tvUserName.setText(bilingualItem.nameEn);
            tvUserClass.setText(bilingualItem.nameEn2 + " - " + bilingualItem.sortOrder2);
        }

        // The image address is the school code, a slash, then detailEn.
        String imageUrl = schoolInfo.schoolCode + "/" + bilingualItem.detailEn;

        // Shows the loading drawable until the image arrives. The disk cache is disabled, so the
        // image is not stored on disk between loads.
        Glide.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.loading)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .dontAnimate()
                .into(ivUserIcon);
    }

    /**
     * No-op for a null view. The view should be able to take focus for the keyboard to appear.
     */
    public static void showKeyboard(FragmentActivity activity, View view) {

        if (view != null) {

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.showSoftInput(view, 0);
        }
    }
}
