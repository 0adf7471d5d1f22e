/*
 * Holds the per-child layout settings for a coordinator layout, either read from XML attributes or
 * copied from other layout params. The XML constructor reads the keyline, anchor, inset and dodge
 * values from a styled-attribute array. If a behavior class name is given, it turns that into a
 * full class name and builds an instance by reflection from the (Context, AttributeSet) pair,
 * caching constructors per thread. setBehavior swaps behaviors by calling j on the old one and g
 * on the new one, and the XML constructor calls g once the attributes are recycled. The remaining
 * public fields are state that callers read and write.
 */
package app.coordinator;

import app.background.ViewUtils;

import I.b_2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {
    public b_2 behavior;
    public boolean didAcceptNestedScroll = false;
    public boolean hasBehavior = false;
    public View anchorView;
    /**
     * -1 means no anchor. getResourceId below also returns -1 when the attribute is absent, so XML
     * without an anchor gives the same value.
     */
    public int anchorId = -1;
    public int anchorGravity = 0;
    public int keyline = 0;
    /**
     * -1 means no inset edge, matching the default read from the attributes below.
     */
    public int insetEdge = -1;
    public int dodgeInsetEdges = 0;
    public int insetAnchorMode = 0;
    public final Rect tempRect = new Rect();
    public View dependentView;
    public boolean didChangeAfterNestedScroll;
    public boolean didBlockInteraction;
    public int offsetY;
    public int offsetX;

    public CoordinatorLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The indices 0 to 6 used below point into the styleable array passed here, so reordering
        // that array means changing every index.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, H.a_2.b);
        this.keyline = obtainStyledAttributes.getInteger(0, 0);
        this.anchorId = obtainStyledAttributes.getResourceId(1, -1);
        this.anchorGravity = obtainStyledAttributes.getInteger(2, 0);
        this.insetEdge = obtainStyledAttributes.getInteger(6, -1);
        this.dodgeInsetEdges = obtainStyledAttributes.getInt(5, 0);
        this.insetAnchorMode = obtainStyledAttributes.getInt(4, 0);
        // hasBehavior is true whenever the attribute is present, even if it is empty. In the empty
        // case behavior stays null.
        this.hasBehavior = obtainStyledAttributes.hasValue(3);
        if (this.hasBehavior) {
            String string = obtainStyledAttributes.getString(3);
            String str = CoordinatorLayout.t;
            Constructor constructor;
            Class cls;
            b_2 behavior;
            if (TextUtils.isEmpty(string)) {
                behavior = null;
            } else {
                // Resolve relative class names against the app package or the default widget package
                if (string.startsWith(".")) {
                    // Example: ".MyBehavior" in package "p.q" becomes "p.q.MyBehavior".
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(context.getPackageName());
                    stringBuilder.append(string);
                    string = stringBuilder.toString();
                } else if (string.indexOf(46) < 0 && !TextUtils.isEmpty(str)) {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(str);
                    stringBuilder2.append('.');
                    stringBuilder2.append(string);
                    string = stringBuilder2.toString();
                }
                try {
                    // Constructors are cached in a per-thread map keyed by the full class name, so
                    // each class is looked up by reflection once per thread.
                    ThreadLocal threadLocal = CoordinatorLayout.v;
                    Map map = (Map) threadLocal.get();
                    if (map == null) {
                        map = new HashMap();
                        threadLocal.set(map);
                    }
                    constructor = (Constructor) map.get(string);
                    if (constructor == null) {
                        // Passing false delays static initialization of the class until
                        // newInstance runs.
                        cls = Class.forName(string, false, context.getClassLoader());
                        constructor = cls.getConstructor(CoordinatorLayout.u);
                        constructor.setAccessible(true);
                        map.put(string, constructor);
                    }
                    // Any failure here, such as a missing class, no matching constructor or a
                    // constructor that throws, is rethrown unchecked with the class name in the
                    // message.
                    behavior = (b_2) constructor.newInstance(new Object[]{context, attributeSet});
                } catch (Exception e) {
                    throw new RuntimeException(ViewUtils.concat("Could not inflate Behavior subclass ", string), e);
                }
            }
            this.behavior = behavior;
        }
        obtainStyledAttributes.recycle();
        b_2 behavior2 = this.behavior;
        // This covers both outcomes above: a behavior built from XML gets g, while a missing or
        // empty attribute leaves null and skips the call.
        if (behavior2 != null) {
            behavior2.g(this);
        }
    }

    public CoordinatorLayoutParams(ViewGroup.MarginLayoutParams layoutParams) {
        super(layoutParams);
    }

    public CoordinatorLayoutParams(CoordinatorLayoutParams coordinatorLayoutParams) {
        super(coordinatorLayoutParams);
    }

    public CoordinatorLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }

    public CoordinatorLayoutParams() {
        // -2 is WRAP_CONTENT, used for both width and height.
        super(-2, -2);
    }

    /**
     * Maps a type code to a flag: 0 gives didBlockInteraction, 1 gives didAcceptNestedScroll, and
     * any other value gives false.
     */
    public final boolean getDidFlag(int i) {
        if (i == 0) {
            return this.didBlockInteraction;
        }
        if (i != 1) {
            return false;
        }
        return this.didAcceptNestedScroll;
    }

    /**
     * Passing the current instance does nothing. Otherwise the old behavior gets j before it is
     * replaced and the new one gets g. hasBehavior becomes true even when the new behavior is
     * null.
     */
    public final void setBehavior(b_2 behavior) {
        if (this.behavior != behavior) {
            b_2 behavior2 = this.behavior;
            if (behavior2 != null) {
                behavior2.j();
            }
            this.behavior = behavior;
            this.hasBehavior = true;
            if (behavior != null) {
                behavior.g(this);
            }
        }
    }
}
