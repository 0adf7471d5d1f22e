package app.builder;

/**
 * Builder of the installation results (TokenResult and the like): which result it builds (kind),
 * which of its values have been set (a bit each in set), and the values.
 */
public final class ValueBuilder {
    public final int kind;
    public byte set;
    public String token;
    public long timestamp;
    public int responseCode;

    public ValueBuilder(int kind, byte set) {
        this.kind = kind;
        this.set = set;
    }
}
