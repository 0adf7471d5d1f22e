package modelloader;

/** Turns a model (a URL, a file ...) into data of one type. */
public interface ModelSource {
}
