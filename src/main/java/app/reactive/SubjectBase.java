package app.reactive;

import io.reactivex.e_2;
import io.reactivex.f_2;

/**
 * Base class for a source that also receives signals as a subscriber.
 */
public abstract class SubjectBase extends e_2 implements mb.b_2, f_2 {
}
