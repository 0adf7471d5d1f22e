/*
 * Checkbox that can tint its button from Material theme colors, with one color for each enabled
 * and checked combination. The tint list is built on first use and cached on the instance.
 * setUseMaterialThemeColors applies or clears the tint. onAttachedToWindow reapplies it when the
 * flag is on and no tint is set.
 */
package eclass.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.ralravik.eclass.R;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.color.MaterialColors;

public final class TintedCheckBox extends AppCompatCheckBox {
    /**
     * A ColorStateList uses the first spec that matches, so this order decides which color wins.
     * Index i here pairs with colors[i] in getMaterialThemeColorsTintList.
     */
    public static final int[][] tintStates = {{android.R.attr.state_enabled, android.R.attr.state_checked}, {android.R.attr.state_enabled, -android.R.attr.state_checked}, {-android.R.attr.state_enabled, android.R.attr.state_checked}, {-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    public ColorStateList tintList;
    public boolean useMaterialTheme;

    public TintedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once per view; a theme change after the first call does not rebuild the cached
        // list.
        if (tintList == null) {
            int[] colors = new int[4];
            int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            // Each color overlays a theme color on the surface color at a given alpha. Enabled and
            // checked uses the full activated color, enabled and unchecked uses onSurface at 54%,
            // and both disabled states use onSurface at 38%.
            colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1.0f);
            colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
            colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            tintList = new ColorStateList(tintStates, colors);
        }
        return tintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Keeps any tint already on the button and applies the theme tint only when none is set.
        // The flag is not read from XML attributes in the constructor, so it must be set before
        // attachment for this path to run.
        if (useMaterialTheme && getButtonTintList() == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialTheme = useMaterialThemeColors;

        if (useMaterialThemeColors) {
            setButtonTintList(getMaterialThemeColorsTintList());
        } else {
            // Turning the option off removes the button tint entirely instead of restoring an
            // earlier one.
            setButtonTintList(null);
        }
    }
}
