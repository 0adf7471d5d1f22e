package app.core2;

/** Supplies the current value of a flag. */
public interface ValueSupplier {
    Object get();
}
