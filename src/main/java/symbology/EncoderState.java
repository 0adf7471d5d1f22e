package symbology;

import com.google.zxing.datamatrix.encoder.SymbolInfo;

/**
 * The state of one Data Matrix encoding: the message, the position in it, the codewords written
 * so far, the symbol size chosen for them and the mode to switch to next (-1: stay).
 */
public final class EncoderState {
    public final String message;
    public final StringBuilder codewords;
    public int pos;
    public int newMode = -1;
    public SymbolInfo symbol;

    public EncoderState(String message) {
        this.message = message;
        this.codewords = new StringBuilder(message.length());
    }

    public boolean hasMoreChars() {
        return pos < message.length();
    }

    public char currentChar() {
        return message.charAt(pos);
    }

    public void writeCodeword(char codeword) {
        codewords.append(codeword);
    }

    /** Picks the smallest symbol that holds count codewords, unless the current one does. */
    public void updateSymbol(int count) {
        if (symbol == null || count > symbol.getDataCapacity()) {
            symbol = SymbolInfo.lookup(count);
        }
    }
}
