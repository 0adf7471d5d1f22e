package app.background;

import com.ralravik.eclass.homework.HomeworkFragment;

/**
 * A homework list request and the fragment that sent it; the fragment is null once it has gone,
 * so a late error reaches no screen.
 */
public final class HomeworkRequest {
    public HomeworkFragment fragment;

    public HomeworkRequest(HomeworkFragment fragment) {
        this.fragment = fragment;
    }
}
