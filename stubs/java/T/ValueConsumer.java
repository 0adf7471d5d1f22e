// Stand-in for a consumer interface of the minified package T (androidx.core's Consumer shape).
package T;

public interface ValueConsumer {
    void accept(Object value);
}
