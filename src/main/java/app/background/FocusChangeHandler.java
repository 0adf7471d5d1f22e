/*
 * Handles focus changes for many views with one listener class. The kind code given at
 * construction picks the behaviour, and target is cast to whatever type that kind expects. For
 * kinds 0–2 and 4–9, gaining focus posts a runnable that carries this handler and a fixed task
 * code, to run 200 ms later on the view's queue. Kind 3 acts at once on a ChatBoxView. Any other
 * kind forwards both focus gain and focus loss to a SearchView's stored listener, and it is the
 * only kind that reacts to focus loss.
 */
package app.background;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.ralravik.chatboxview.ChatBoxView;
import com.ralravik.eclass.epos.EPOSTaskRunnable;

public final class FocusChangeHandler implements View.OnFocusChangeListener{

    /**
     * Selects the branch in onFocusChange: values 0 through 9 have their own cases, and every
     * other value takes the SearchView path.
     */
    public final int kind;
    /**
     * Only kind 3 casts this to ChatBoxView and the default kind casts it to SearchView; the
     * posting kinds hand over the whole handler instead, so a wrong pairing of kind and target
     * fails with ClassCastException only when focus actually changes.
     */
    public final Object target;

    public FocusChangeHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean focusFlag) {
        switch (kind) {
            case 0: {
                if (focusFlag) {
                    // The work runs 200 ms after focus arrives, outside this callback; the
                    // runnable receives this handler, so it can reach target, and code 0 selects
                    // its task.
                    view.postDelayed(new TaskDispatcher(this, 0), 200L);
                }
                break;
            }
            case 1: {
                if (focusFlag) {
                    view.postDelayed(new TaskDispatcher(this, 3), 200L);
                }
                break;
            }
            case 2: {
                if (focusFlag) {
                    view.postDelayed(new TaskDispatcher(this, 7), 200L);
                }
                break;
            }
            case 3: {
                if (focusFlag) {
                    ChatBoxView chatBoxView = (ChatBoxView) target;
                    // The sticker button is clicked only while the sticker panel is open
                    // (isCancelled), because clicking it while closed would open it instead.
                    if (chatBoxView.isCancelled) {
                        chatBoxView.sendStickerButton.performClick();
                    }
                }
                break;
            }
            case 4: {
                if (focusFlag) {
                    view.postDelayed(new TaskDispatcher(this, 26), 200L);
                }
                break;
            }
            case 5: {
                if (focusFlag) {
                    view.postDelayed(new TaskDispatcher(this, 27), 200L);
                }
                break;
            }
            case 6: {
                if (focusFlag) {
                    // Kinds 6 to 9 post an EPOSTaskRunnable rather than a TaskDispatcher, each
                    // with its own task code.
                    view.postDelayed(new EPOSTaskRunnable(this, 2), 200L);
                }
                break;
            }
            case 7: {
                if (focusFlag) {
                    view.postDelayed(new EPOSTaskRunnable(this, 5), 200L);
                }
                break;
            }
            case 8: {
                if (focusFlag) {
                    view.postDelayed(new EPOSTaskRunnable(this, 8), 200L);
                }
                break;
            }
            case 9: {
                if (focusFlag) {
                    view.postDelayed(new EPOSTaskRunnable(this, 10), 200L);
                }
                break;
            }
            default:
            {
                SearchView searchView = (SearchView) target;
                View.OnFocusChangeListener onFocusChangeListener = null;
                // A reflection failure is only logged, so the listener stays null and the event is
                // silently dropped.
                try {
                    // SearchView keeps this listener in a package-private field.
                    java.lang.reflect.Field field = SearchView.class.getDeclaredField("mOnQueryTextFocusChangeListener");
                    field.setAccessible(true);
                    onFocusChangeListener = (View.OnFocusChangeListener) field.get(searchView);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
                if (onFocusChangeListener != null) {
                    // The SearchView itself is passed as the source, not the child view whose
                    // focus changed.
                    onFocusChangeListener.onFocusChange(searchView, focusFlag);
                }
                break;
            }
        }
    }

}
