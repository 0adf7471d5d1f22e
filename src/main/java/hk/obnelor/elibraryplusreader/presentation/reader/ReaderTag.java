/*
 * Marker interface that declares no members for implementers to provide.
 */
package hk.obnelor.elibraryplusreader.presentation.reader;

public interface ReaderTag {
}
