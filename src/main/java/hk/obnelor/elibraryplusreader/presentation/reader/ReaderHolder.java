/*
 * Wraps one ReaderFragment reference that is fixed at construction.
 */
package hk.obnelor.elibraryplusreader.presentation.reader;

public final class ReaderHolder {
    public final ReaderFragment reader;

    public ReaderHolder(ReaderFragment reader) {
        this.reader = reader;
    }
}
