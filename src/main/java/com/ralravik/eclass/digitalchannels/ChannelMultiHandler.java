package com.ralravik.eclass.digitalchannels;

import insets.InsetsListener;
import insets.WindowInsetsHolder;
import insets.WindowInsetsImpl;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;

import check.CheckUtil;
import container.ContainerEntry;
import container.ContainerReader;
import extractor.Reader;
import extractor.ReaderFactory;
import function.ValueFunction;
import geometry.InsetBounds;
import reader.DefaultReader;
import text.Caption;
import text.LabeledSpan;
import text.MarkSpan;
import text.PlainMarkerSpan;
import text.SpanBundler;
import text.SpeakerSpan;
import timing.TimedItem;
import timing.TimingOptions;

import com.ralravik.eclass.includes.MyApplication;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public final class ChannelMultiHandler implements InsetsListener, ValueFunction, ReaderFactory {
    // Selects which of the shared behaviours this instance performs.
    public final int kind;

    public ChannelMultiHandler(int kind) {
        this.kind = kind;
    }


    @Override
    public Reader[] createReaders() {
        switch (kind) {
            case 8: return new Reader[]{new ContainerReader(TimingOptions.DEFAULT, 16)};
            default: return new Reader[]{new DefaultReader()};
        }
    }

    @Override
    public Object apply(Object any) {
        switch (kind) {
            case 10: { Caption caption = (Caption) any;
                Bundle captionBundle = new Bundle();
                CharSequence text = caption.text;
                if (text != null) {
                    captionBundle.putCharSequence(Caption.KEY_TEXT, text);
                    if (text instanceof Spanned) {
                        Spanned spanned = (Spanned) text;
                        ArrayList spanList = new ArrayList();
                        for (LabeledSpan labeledSpan : spanned.getSpans(0, spanned.length(), LabeledSpan.class)) {
                            Bundle spanBundle = new Bundle();
                            spanBundle.putString(LabeledSpan.KEY_LABEL, labeledSpan.label);
                            spanBundle.putInt(LabeledSpan.KEY_POSITION, labeledSpan.position);
                            spanList.add(SpanBundler.bundleSpan(spanned, labeledSpan, 1, spanBundle));
                        }
                        for (MarkSpan markSpan : spanned.getSpans(0, spanned.length(), MarkSpan.class)) {
                            Bundle spanBundle = new Bundle();
                            spanBundle.putInt(MarkSpan.KEY_SHAPE, markSpan.shape);
                            spanBundle.putInt(MarkSpan.KEY_FILL, markSpan.fill);
                            spanBundle.putInt(MarkSpan.KEY_POSITION, markSpan.position);
                            spanList.add(SpanBundler.bundleSpan(spanned, markSpan, 2, spanBundle));
                        }
                        PlainMarkerSpan[] markerSpans = spanned.getSpans(0, spanned.length(), PlainMarkerSpan.class);
                        for (PlainMarkerSpan markerSpan : markerSpans) {
                            spanList.add(SpanBundler.bundleSpan(spanned, markerSpan, 3, null));
                        }
                        for (SpeakerSpan speakerSpan : spanned.getSpans(0, spanned.length(), SpeakerSpan.class)) {
                            Bundle spanBundle = new Bundle();
                            spanBundle.putString(SpeakerSpan.KEY_SPEAKER, speakerSpan.speaker);
                            spanList.add(SpanBundler.bundleSpan(spanned, speakerSpan, 4, spanBundle));
                        }
                        if (!spanList.isEmpty()) {
                            captionBundle.putParcelableArrayList(Caption.KEY_SPANS, spanList);
                        }
                    }
                }
                captionBundle.putSerializable(Caption.KEY_TEXT_ALIGNMENT, caption.textAlignment);
                captionBundle.putSerializable(Caption.KEY_MULTI_ROW_ALIGNMENT, caption.multiRowAlignment);
                captionBundle.putFloat(Caption.KEY_LINE_POSITION_FRACTION, caption.linePositionFraction);
                captionBundle.putInt(Caption.KEY_LINE_POSITION_ORIGIN, caption.linePositionOrigin);
                captionBundle.putInt(Caption.KEY_POSITION_ANCHOR, caption.positionAnchor);
                captionBundle.putFloat(Caption.KEY_LINE_SIZE_FRACTION, caption.lineSizeFraction);
                captionBundle.putInt(Caption.KEY_VERTICAL_TYPE, caption.verticalType);
                captionBundle.putInt(Caption.KEY_TEXT_SIZE_UNIT, caption.textSizeUnit);
                captionBundle.putFloat(Caption.KEY_TEXT_SIZE, caption.textSize);
                captionBundle.putFloat(Caption.KEY_SHADOW_OFFSET_X, caption.shadowOffsetX);
                captionBundle.putFloat(Caption.KEY_SHADOW_OFFSET_Y, caption.shadowOffsetY);
                captionBundle.putBoolean(Caption.KEY_VERTICAL_RIGHT_TO_LEFT, caption.verticalRightToLeft);
                captionBundle.putInt(Caption.KEY_INITIAL_WINDOW_STYLE, caption.initialWindowStyle);
                captionBundle.putInt(Caption.KEY_SHADOW_TYPE, caption.shadowType);
                captionBundle.putFloat(Caption.KEY_SHADOW_RADIUS, caption.shadowRadius);
                Bitmap bitmap = caption.bitmap;
                if (bitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    CheckUtil.checkState(bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream));
                    captionBundle.putByteArray(Caption.KEY_BITMAP, byteArrayOutputStream.toByteArray());
                }
                return captionBundle;
            }
            case 7: return (ContainerEntry) any;
            default: long time = ((TimedItem) any).timeUs;
                return time == -9223372036854775807L ? 0L : time;
        }
    }

    @Override
    public WindowInsetsHolder onApplyWindowInsets(View view, WindowInsetsHolder insets) {
        switch (kind) {
            case 4: {
                InsetBounds bounds = insets.impl.getInsets(647);
                int imeBottom = insets.impl.getInsets(8).bottom;
                int bottom = imeBottom > 0 ? imeBottom : bounds.bottom;
                String logTag = MyApplication.logTag;
                view.setPadding(bounds.left, 0, bounds.right, bottom);
                return WindowInsetsHolder.CONSUMED;
            }
            case 3: {
                InsetBounds bounds = insets.impl.getInsets(519);
                String logTag = MyApplication.logTag;
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                float density = view.getContext().getResources().getDisplayMetrics().density;
                int margin = (int) (16 * density);
                params.leftMargin = bounds.left + margin;
                params.rightMargin = bounds.right + margin;
                params.bottomMargin = bounds.bottom + margin;
                view.setLayoutParams(params);
                return WindowInsetsHolder.CONSUMED;
            }
            case 2: {
                WindowInsetsImpl impl = insets.impl;
                impl.getInsets(1);
                InsetBounds navigationInsets = impl.getInsets(2);
                InsetBounds imeInsets = impl.getInsets(8);
                int imeBottom = imeInsets.bottom;
                int navigationBottom = navigationInsets.bottom;
                String logTag = MyApplication.logTag;
                int bottom = imeBottom > 0 ? imeBottom : navigationBottom;
                view.setPadding(0, 0, 0, bottom);
                return insets;
            }
            default: InsetBounds bounds = insets.impl.getInsets(1);
                int top = bounds.top;
                String logTag = MyApplication.logTag;
                view.setPadding(0, top, 0, 0);
                return insets;
        }
    }
}
