package n4;

import android.graphics.drawable.Drawable;

/**
 * Keeps only the request passed to d and returns it from h; every other callback does nothing.
 */
public abstract class a_2
implements d_2 {
    public m4.c_2 a;

    /**
     * Final, so subclasses cannot override c.
     */
    @Override
    public final void c() {
    }

    @Override
    public void e(Drawable drawable) {
    }

    @Override
    public void g(Drawable drawable) {
    }

    @Override
    public m4.c_2 h() {
        return this.a;
    }

    @Override
    public void i(Drawable drawable) {
    }

    @Override
    public void f() {
    }

    @Override
    public void k() {
    }

    @Override
    public void d(m4.c_2 request) {
        this.a = request;
    }
}
