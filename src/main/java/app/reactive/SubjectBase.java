package app.reactive;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * Base class for a source that also receives signals as a subscriber.
 */
public abstract class SubjectBase extends Observable implements Observer {
}
