package n4;

import android.graphics.drawable.Drawable;

import app.dispatch4.j_2;

import m4.f_2;

public interface d_2
extends j_2 {
    /**
     * h and d act as getter and setter for the same request.
     */
    public m4.c_2 h();

    public void b(f_2 callback);

    public void e(Drawable drawable);

    public void g(Drawable drawable);

    public void i(Drawable drawable);

    public void a(Object value);

    public void j(f_2 callback);

    public void d(m4.c_2 request);
}
