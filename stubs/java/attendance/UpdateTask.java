// Stand-in for a library task whose update the app's merged TaskDispatcher (case 11) runs; nothing
// in the app makes one, so only the called member stands here.
package attendance;

public abstract class UpdateTask {
    public abstract void update();
}
