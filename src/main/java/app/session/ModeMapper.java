package app.session;

/** Chat session modes as sent on the wire: 1 plain, 4 with a stored session key. */
public final class ModeMapper {
    private ModeMapper() {
    }

    public static int toModeCode(int mode) {
        return mode == 4 ? 4 : 1;
    }
}
