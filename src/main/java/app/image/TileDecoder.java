/*
 * Decodes run-length-coded pixels from a bit stream into an int array for a rectangle, writing
 * palette colors. Each decodeRows call fills only every other row, starting at row 1 when the flag
 * is false and at row 0 otherwise, so two calls cover an interlaced area. Decoding stops early
 * when fewer than four bits remain.
 */
package app.image;

import androidx.media3.common.util.ParsableBitArray;

import android.graphics.Rect;

import java.util.Arrays;

public final class TileDecoder {
    public final int[] palette = new int[4];
    public boolean flipX;
    public boolean flipY;
    public Rect bounds;
    public int cursorX;
    public int cursorY;
    public int[] pixels;
    public int lastX = -1;
    public int lastY = -1;

    public static int valueAtOrFirst(int index, int[] items) {
        return index >= 0 && index < items.length ? items[index] : items[0];
    }

    public static int withAlpha(int color, int alpha) {
        // The alpha is a 4-bit value scaled by 17, so 15 becomes 0xFF and 0 stays 0. Bits of the
        // color above the low 24 are dropped.
        return color & 0xFFFFFF | (alpha * 17 << 24);
    }

    public final void decodeRows(ParsableBitArray reader, boolean rightToLeft, Rect rect, int[] dst) {
        int width = rect.width();
        int height = rect.height();
        int row = !rightToLeft ? 1 : 0;
        int index = row * width;

        while (true) {
            int col = 0;
            while (true) {
                int amount = 1;
                int value = 0;
                int paletteIndex;
                int count;
                // Read a run-length code one nibble at a time
                while (true) {
                    // A code ends once its value reaches 4, 16 or 64 after one, two or three
                    // nibbles, or after the fourth nibble regardless. For example, nibble 0x7
                    // gives palette entry 3 for 1 pixel, while four zero nibbles give a run to the
                    // end of the row.
                    if (value >= amount || amount > 64) {
                        paletteIndex = value & 3;
                        count = value < 4 ? width : value >> 2;
                        break;
                    }
                    if (reader.bitsLeft() < 4) {
                        paletteIndex = -1;
                        count = 0;
                        return;
                    }
                    value = value << 4 | reader.readBits(4);
                    amount <<= 2;
                }
                int fill = Math.min(count, width - col);
                if (fill > 0) {
                    int end = index + fill;
                    Arrays.fill(dst, index, end, palette[paletteIndex]);
                    col += fill;
                    index = end;
                }
                if (col >= width) {
                    // Rows are interleaved, so skip every other row
                    row += 2;
                    if (row >= height) {
                        return;
                    }
                    index = row * width;
                    reader.byteAlign();
                    break;
                }
            }
        }
    }
}
