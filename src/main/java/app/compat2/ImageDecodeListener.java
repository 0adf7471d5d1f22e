/*
 * Configures an ImageDecoder once the image header is known: an allocator, an optional RGB 565
 * config, a target size and a target color space. The constructor fixes the requested size and
 * reads preferredConfig, scaleStrategy, colorSpace and a hardware flag from the options object
 * through its c method. onHeaderDecoded then combines these fields with the header's size and
 * color space. It also attaches a new partial-image listener on each header callback.
 */
package app.compat2;

import app.tasks.SaveUpdatedHighlightsContinuation;

import U3.b_2;
import U3.i_2;
import U3.j_2;

import d4.n_2;
import d4.p_2;
import d4.v_2;

import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi (api = Build.VERSION_CODES.P)
public final
class ImageDecodeListener
        implements ImageDecoder.OnHeaderDecodedListener
{
        public final b_2 preferredConfig;
        public final n_2 scaleStrategy;
        public final j_2 colorSpace;
        public final int requestedWidth;
        public final int requestedHeight;
        public final boolean allowHardware;

        public final v_2 hardwareConfigState = v_2.a ();

        public ImageDecodeListener (int requestedWidth, int requestedHeight, @NonNull i_2 options)
        {
                this.requestedWidth = requestedWidth;
                this.requestedHeight = requestedHeight;
                preferredConfig = (b_2) options.c (p_2.f);
                scaleStrategy = (n_2) options.c (n_2.g);
                // True only when c returns a non-null value for this key and that value is true.
                allowHardware = options.c (p_2.i) != null
                        && (Boolean) options.c (p_2.i);
                colorSpace = (j_2) options.c (p_2.g);
        }

        @RequiresApi (api = Build.VERSION_CODES.O)
        @Override
        public void onHeaderDecoded (
                ImageDecoder decoder,
                ImageDecoder.ImageInfo info,
                ImageDecoder.Source source)
        {
                // Always false here; it is passed to hardwareConfigState.c as the last argument.
                boolean isHardwareConfigScreenBitmap = false;
                // The result picks which of the two SaveUpdatedHighlightsContinuation allocator
                // calls is applied to the decoder.
                if ( hardwareConfigState.c (
                        requestedWidth, requestedHeight,
                        allowHardware,
                        isHardwareConfigScreenBitmap) )
                {
                        SaveUpdatedHighlightsContinuation.setHardwareAllocator (decoder);
                }
                else
                {
                        SaveUpdatedHighlightsContinuation.setSoftwareAllocator (decoder);
                }

                // RGB 565 is requested only when preferredConfig is exactly b_2.PREFER_RGB_565;
                // otherwise the decoder keeps its default config.
                if (preferredConfig == b_2.PREFER_RGB_565)
                {
                        SaveUpdatedHighlightsContinuation.setRgb565Config (decoder);
                }

                PartialImageListener listener = new PartialImageListener ();
                decoder.setOnPartialImageListener (listener);
                Size size = info.getSize ();

                // Integer.MIN_VALUE requests the original size
                int targetWidth =
                        requestedWidth == Integer.MIN_VALUE
                        ? size.getWidth () : requestedWidth;
                int targetHeight =
                        requestedHeight == Integer.MIN_VALUE
                        ? size.getHeight () : requestedHeight;

                // scaleStrategy.b returns a multiplier for the source size. For a 4000x3000 image
                // and a return of 0.25, the decoder targets 1000x750 after rounding.
                float sampleSizeF = scaleStrategy.b (
                        size.getWidth (), size.getHeight (), targetWidth, targetHeight);
                int sampledWidth = Math.round (sampleSizeF * size.getWidth ());
                int sampledHeight = Math.round (sampleSizeF * size.getHeight ());

                if (Log.isLoggable ("ImageDecoder", Log.VERBOSE))
                {
                        size.getWidth ();
                        size.getHeight ();
                }
                decoder.setTargetSize (sampledWidth, sampledHeight);

                // A null colorSpace leaves the decoder's color space as it is.
                if ( colorSpace != null )
                {
                        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P )
                        {
                                // Display P3 is used only when it was requested and the source
                                // reports a wide-gamut color space; a narrow or missing source
                                // space falls back to sRGB.
                                boolean p3Eligible =
                                        colorSpace == j_2.DISPLAY_P3
                                        && info.getColorSpace () != null
                                        && info.getColorSpace ().isWideGamut ();
                                decoder.setTargetColorSpace (
                                        ColorSpace.get (p3Eligible
                                                        ? ColorSpace.Named.DISPLAY_P3
                                                        : ColorSpace.Named.SRGB));
                        }
                        else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
                        {
                                decoder.setTargetColorSpace (
                                        ColorSpace .get (ColorSpace.Named.SRGB));
                        }
                }
        }
}
