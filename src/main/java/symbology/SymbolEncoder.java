package symbology;

/** Encodes characters of the message from the current position in one mode. */
public interface SymbolEncoder {
    void encode(EncoderState state);
}
