/*
 * Extends LifecycleListener with methods that take a request, size-ready callbacks, drawables or a
 * loaded value. BaseRequestTarget stores the request and leaves the other callbacks empty.
 */
package n4;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;

public interface RequestTarget
extends LifecycleListener {
    /**
     * getRequest and setRequest act as getter and setter for the same request.
     */
    public Request getRequest();

    public void b(SizeReadyCallback callback);

    public void e(Drawable drawable);

    public void g(Drawable drawable);

    public void i(Drawable drawable);

    public void onResourceReady(Object value);

    public void j(SizeReadyCallback callback);

    public void setRequest(Request request);
}
