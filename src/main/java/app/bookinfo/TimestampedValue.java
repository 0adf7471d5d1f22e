/*
 * Mutable holder pairing a string with a long timestamp; the fields start as 0 and null.
 */
package app.bookinfo;

public final class TimestampedValue {
    public long timestamp;
    public String value;
}
