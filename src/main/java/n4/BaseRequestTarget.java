package n4;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;

/**
 * Keeps only the request passed to setRequest and returns it from getRequest; every other
 * callback does nothing.
 */
public abstract class BaseRequestTarget
implements RequestTarget {
    public Request request;

    /**
     * Final, so subclasses cannot override onStart.
     */
    @Override
    public final void onStart() {
    }

    @Override
    public void e(Drawable drawable) {
    }

    @Override
    public void g(Drawable drawable) {
    }

    @Override
    public Request getRequest() {
        return this.request;
    }

    @Override
    public void i(Drawable drawable) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void setRequest(Request request) {
        this.request = request;
    }
}
