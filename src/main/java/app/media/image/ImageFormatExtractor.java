/*
 * Recognises one still-image container, chosen by the kind passed in, and hands reading of the
 * file to a SingleSampleExtractor tagged with that image MIME type. Sniffing peeks at the first
 * twelve bytes through a four-byte scratch buffer. Read, seek and init forward unchanged to the
 * wrapped extractor.
 */
package app.media.image;

import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.SingleSampleExtractor;

import androidx.media3.datasource.AssetDataSource;
import androidx.media3.datasource.ContentDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.RawResourceDataSource;
import androidx.media3.datasource.UdpDataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

import androidx.media3.common.util.ParsableByteArray;

public final class ImageFormatExtractor implements Extractor {
    /**
     * Kind 1 means AVIF and 2 means HEIF. Both the constructor and sniff send 0 or any other value
     * to WebP.
     */
    public final int kind;
    public final SingleSampleExtractor format;
    /**
     * Reused by each sniff call. It is reset before every peek, so readUnsignedInt starts at
     * offset 0 of four fresh bytes.
     */
    public final ParsableByteArray scratch;

    /**
     * Every branch builds the same four-byte buffer and passes the same two -1 arguments. Only the
     * MIME string given to SingleSampleExtractor differs.
     */
    public ImageFormatExtractor(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.scratch = new ParsableByteArray(4);
                this.format = new SingleSampleExtractor(-1, -1, "image/avif");
                break;
            case 2:
                this.scratch = new ParsableByteArray(4);
                this.format = new SingleSampleExtractor(-1, -1, "image/heif");
                break;
            default:
                this.scratch = new ParsableByteArray(4);
                this.format = new SingleSampleExtractor(-1, -1, "image/webp");
                break;
        }
    }

    private final void resetFirst() {
    }

    private final void resetSecond() {
    }

    private final void resetThird() {
    }

    @Override // Extractor
    public final int read(ExtractorInput extractorInput, PositionHolder addToPendingDeletesContinuation) throws AssetDataSource.AssetDataSourceException, ContentDataSource.ContentDataSourceException, FileDataSource.FileDataSourceException, HttpDataSource.HttpDataSourceException, RawResourceDataSource.RawResourceDataSourceException, UdpDataSource.UdpDataSourceException, EOFException, InterruptedIOException, IOException {
        // All branches call the same wrapped extractor, so the kind has no effect once sniffing is
        // done.
        switch (this.kind) {
            case 0:
                return this.format.read(extractorInput, addToPendingDeletesContinuation);
            case 1:
                return this.format.read(extractorInput, addToPendingDeletesContinuation);
            default:
                return this.format.read(extractorInput, addToPendingDeletesContinuation);
        }
    }

    @Override // Extractor
    public final void seek(long position, long timeUs) {
        switch (this.kind) {
            case 0:
                this.format.seek(position, timeUs);
                return;
            case 1:
                this.format.seek(position, timeUs);
                return;
            default:
                this.format.seek(position, timeUs);
                return;
        }
    }

    /**
     * The Extractor contract requires init before read. This only passes the output on to the
     * wrapped extractor.
     */
    @Override // Extractor
    public final void init(ExtractorOutput contactHolder) {
        switch (this.kind) {
            case 0:
                this.format.init(contactHolder);
                return;
            case 1:
                this.format.init(contactHolder);
                return;
            default:
                this.format.init(contactHolder);
                return;
        }
    }

    // Checks the magic numbers: "RIFF"...."WEBP" for WebP, "ftyp" followed by the brand for AVIF/HEIF.
    @Override // Extractor
    public final boolean sniff(ExtractorInput extractorInput) throws AssetDataSource.AssetDataSourceException, ContentDataSource.ContentDataSourceException, FileDataSource.FileDataSourceException, HttpDataSource.HttpDataSourceException, RawResourceDataSource.RawResourceDataSourceException, UdpDataSource.UdpDataSourceException, EOFException, InterruptedIOException, IOException {
        boolean matches = false;
        switch (this.kind) {
            default:
                ParsableByteArray parsableByteArray = this.scratch;
                parsableByteArray.reset(4);
                byte[] buffer = parsableByteArray.getData();
                // peekFully is reached only through this cast, so any ExtractorInput other than
                // DefaultExtractorInput throws ClassCastException here.
                DefaultExtractorInput defaultExtractorInput = (DefaultExtractorInput) extractorInput;
                // With allowEndOfInput false, fewer than four remaining bytes raise EOFException
                // instead of returning false. Peeking leaves the read position where it was.
                defaultExtractorInput.peekFully(buffer, 0, 4, false);
                // readUnsignedInt reads the four bytes big-endian as a long, so this compares
                // bytes 0 to 3 as one number.
                if (parsableByteArray.readUnsignedInt() == 1380533830) {
                    // Skips bytes 4 to 7 without checking them, so the next peek lands on bytes 8
                    // to 11.
                    defaultExtractorInput.advancePeekPosition(4, false);
                    parsableByteArray.reset(4);
                    defaultExtractorInput.peekFully(parsableByteArray.getData(), 0, 4, false);
                    return parsableByteArray.readUnsignedInt() == 1464156752;
                }
                return false;
            case 1:
                DefaultExtractorInput defaultExtractorInput2 = (DefaultExtractorInput) extractorInput;
                // Bytes 0 to 3 are skipped unchecked. The checks below then test bytes 4 to 7 and
                // bytes 8 to 11, because each peekFully moves the peek position forward by four.
                defaultExtractorInput2.advancePeekPosition(4, false);
                ParsableByteArray parsableByteArray2 = this.scratch;
                parsableByteArray2.reset(4);
                defaultExtractorInput2.peekFully(parsableByteArray2.getData(), 0, 4, false);
                if (parsableByteArray2.readUnsignedInt() == 1718909296) {
                    parsableByteArray2.reset(4);
                    defaultExtractorInput2.peekFully(parsableByteArray2.getData(), 0, 4, false);
                    // matches becomes true only when both constants match. A mismatch on the first
                    // leaves the second four bytes unread.
                    if (parsableByteArray2.readUnsignedInt() == 1635150182) {
                        matches = true;
                    }
                }
                return matches;
            case 2:
                DefaultExtractorInput defaultExtractorInput3 = (DefaultExtractorInput) extractorInput;
                defaultExtractorInput3.advancePeekPosition(4, false);
                ParsableByteArray parsableByteArray3 = this.scratch;
                parsableByteArray3.reset(4);
                defaultExtractorInput3.peekFully(parsableByteArray3.getData(), 0, 4, false);
                if (parsableByteArray3.readUnsignedInt() == 1718909296) {
                    parsableByteArray3.reset(4);
                    defaultExtractorInput3.peekFully(parsableByteArray3.getData(), 0, 4, false);
                    // Follows the same path as the AVIF case; only this second constant differs.
                    if (parsableByteArray3.readUnsignedInt() == 1751476579) {
                        matches = true;
                    }
                }
                return matches;
        }
    }

    @Override // Extractor
    public final void release() {
    }
}
