package n4;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;

public interface d_2
extends LifecycleListener {
    /**
     * h and d act as getter and setter for the same request.
     */
    public Request h();

    public void b(SizeReadyCallback callback);

    public void e(Drawable drawable);

    public void g(Drawable drawable);

    public void i(Drawable drawable);

    public void a(Object value);

    public void j(SizeReadyCallback callback);

    public void d(Request request);
}
