package ba;

import java.util.regex.Matcher;

/** One match of a regular expression in {@code input}: the matcher, left at that match, and the text it searched. */
public final class MatchResult {
    public final Matcher matcher;
    public final CharSequence input;

    public MatchResult(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }
}
