package app.core2;

import java.util.List;

public final class PlayerState extends InitializableComponent {
    public String mediaUrl;

    public String mediaId;

    public String source;

    public String language;

    public String title;

    public int bufferState;

    public int state;

    public long position;

    public List tracks;

    public long duration;

    public String errorMessage;

    @Override
    public final boolean doInitialize() {
        return true;
    }

    public PlayerState(AppContext appContext) {
        super(appContext);
    }
}
