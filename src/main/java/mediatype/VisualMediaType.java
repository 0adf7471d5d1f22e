package mediatype;

/** A kind of media the picker may show. */
public interface VisualMediaType {
    String getMimeType();
}
