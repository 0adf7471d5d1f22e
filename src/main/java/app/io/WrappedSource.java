/*
 * Forwards A and close to a wrapped source in one of two modes, fixed by the constructor that
 * built it. Kind 1 keeps a wb.r_2 and, when A throws an IOException, stores it in that object's
 * field d before rethrowing it; kind 0 keeps a d_2 and closes its b before closing the wrapped
 * source.
 */
package app.io;

import java.io.IOException;

import app.io.I_2;
import app.io.d_2;

public final class WrappedSource extends Ga.o_2 {

    public final int kind;
    public final I_2 delegate;

    public WrappedSource(wb.r_2 body, Ga.j_2 source) {
        super(source);
        this.kind = 1;
        this.delegate = body;
    }

    @Override
    public long A(Ga.h_2 sink, long byteCount) {
        switch(kind) {
            case 1:
                try {
                    return super.A(sink, byteCount);
                } catch (Exception e) {
                    // remember the read failure before passing it on
                    if (e instanceof IOException) {
                        ((wb.r_2) delegate).d = (IOException) e;
                    }
                    throw e;
                }
            // Kind 0 reads straight through with no bookkeeping.
            default:
                // kind == 0
                return super.A(sink, byteCount);
        }
    }

    @Override
    public void close() throws IOException {
        switch(kind) {
            case 0:
                ((d_2) delegate).b.close();
                super.close();
                break;
            default:
                super.close();
        }
    }

    public WrappedSource(Ga.E_2 source, d_2 body) {
        super(source);
        this.kind = 0;
        this.delegate = body;
    }
}
