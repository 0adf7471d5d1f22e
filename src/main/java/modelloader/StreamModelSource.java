package modelloader;

/** A source for stream data that hands each model on to the wrapped UrlModel source. */
public final class StreamModelSource implements ModelSource {
    public final ModelSource urlSource;
    public final int kind;

    public StreamModelSource(ModelSource urlSource, int kind) {
        this.urlSource = urlSource;
        this.kind = kind;
    }
}
