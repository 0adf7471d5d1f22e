package filters;

/** Says whether a value is accepted (null when it can't tell). */
public interface ValueFilter {
    Boolean accepts(Object o);
}
