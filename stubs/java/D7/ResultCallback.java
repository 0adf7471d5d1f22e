// Stand-in for a success/failure callback of the minified package D7: the result of a Callable,
// or the exception it threw.
package D7;

public interface ResultCallback {
    void onSuccess(Object result);

    void onFailure(Exception e);
}
