/*
 * Holds one static counter, starting at zero, shared by all code.
 */
package hk.obnelor.elibraryplusreader.presentation.reader;

public abstract class ReaderState {
    public static int count = 0;
}
