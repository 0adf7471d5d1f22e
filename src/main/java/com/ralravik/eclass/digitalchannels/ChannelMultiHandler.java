/*
 * Packs several unrelated callbacks into one class: an extractor factory for MP4 media, a
 * converter for subtitle data, and a window-insets listener. The value of kind, fixed at
 * construction, picks which branch each interface method takes. Kind values that no case names
 * fall through to each method's default branch. Because every method switches on the same field,
 * one instance is meant to serve only the role its kind selects.
 */
package com.ralravik.eclass.digitalchannels;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.C;
import androidx.media3.common.text.Cue;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.mp4.FragmentedMp4Extractor;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.SubtitleParser;

import com.google.common.base.Function;


import java.util.ArrayList;

public final class ChannelMultiHandler implements OnApplyWindowInsetsListener, Function<Object, Object>, ExtractorsFactory {
    // Selects which of the shared behaviours this instance performs.
    public final int kind;

    public ChannelMultiHandler(int kind) {
        this.kind = kind;
    }


    @Override
    public Extractor[] createExtractors() {
        switch (kind) {
            // Kind 8 yields a single fragmented-MP4 extractor that does not parse subtitles and is
            // given flag value 16. Every other kind yields a plain Mp4Extractor.
            case 8: return new Extractor[]{new FragmentedMp4Extractor(SubtitleParser.Factory.UNSUPPORTED, 16)};
            default: return new Extractor[]{new Mp4Extractor()};
        }
    }

    @Override
    public Object apply(Object any) {
        switch (kind) {
            case 10: { Cue caption = (Cue) any;
                // The cue as a bundle that can be written out: its text with the ruby, emphasis,
                // horizontal-in-vertical and voice spans, its layout values, and the bitmap as PNG.
                return caption.toSerializableBundle();
            }
            case 7: return any;
            // The default branch expects a CuesWithTiming and returns its start time in
            // microseconds as a boxed Long, so an unset start time (C.TIME_UNSET) becomes 0 and
            // never reaches callers as the sentinel.
            default: long time = ((CuesWithTiming) any).startTimeUs;
                return time == C.TIME_UNSET ? 0L : time;
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        switch (kind) {
            case 4: {
                Insets bounds = insets.getInsets(647);
                int imeBottom = insets.getInsets(8).bottom;
                // The mask-8 bottom wins only when it is positive. For example, 300 gives 300 px
                // of bottom padding, while 0 falls back to the mask-647 bottom.
                int bottom = imeBottom > 0 ? imeBottom : bounds.bottom;
                // setPadding replaces all four sides, so the top padding is forced to 0 here.
                view.setPadding(bounds.left, 0, bounds.right, bottom);
                // Returning CONSUMED stops these insets from reaching the view's children.
                return WindowInsetsCompat.CONSUMED;
            }
            case 3: {
                Insets bounds = insets.getInsets(519);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                float density = view.getContext().getResources().getDisplayMetrics().density;
                // The 16 is in dp and is converted to pixels by truncation: density 2.75 gives 44
                // px, so a left inset of 0 becomes a 44 px left margin. The layout params must be
                // MarginLayoutParams or the cast fails.
                int margin = (int) (16 * density);
                params.leftMargin = bounds.left + margin;
                params.rightMargin = bounds.right + margin;
                params.bottomMargin = bounds.bottom + margin;
                view.setLayoutParams(params);
                return WindowInsetsCompat.CONSUMED;
            }
            case 2: {
                WindowInsetsCompat impl = insets;
                impl.getInsets(1);
                Insets navigationInsets = impl.getInsets(2);
                Insets imeInsets = impl.getInsets(8);
                int imeBottom = imeInsets.bottom;
                int navigationBottom = navigationInsets.bottom;
                // The bottom padding takes the mask-8 bottom when it is positive, otherwise the
                // mask-2 bottom.
                int bottom = imeBottom > 0 ? imeBottom : navigationBottom;
                view.setPadding(0, 0, 0, bottom);
                // Unlike kinds 4 and 3, this branch and the default return the insets unconsumed,
                // so child views still receive them.
                return insets;
            }
            default: Insets bounds = insets.getInsets(1);
                int top = bounds.top;
                // Only the top padding comes from the insets; the other three sides are reset to
                // 0.
                view.setPadding(0, top, 0, 0);
                return insets;
        }
    }
}
