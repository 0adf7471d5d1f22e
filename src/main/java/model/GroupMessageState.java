package model;

/**
 * Group message changes that reach the app while MainActivity is in the background (push or
 * group creation). MainActivity.onResume acts on them once and clears the three flags.
 */
public final class GroupMessageState {
    public static final GroupMessageState instance = new GroupMessageState();

    /** "error" when the last group update failed. */
    public String status = "";
    /** Data of a newly created group; null when none came with the change. */
    public String groupData;
    public boolean pendingReload;
    public boolean pendingUpdate;
    public boolean pendingCreate;

    private GroupMessageState() {
    }
}
