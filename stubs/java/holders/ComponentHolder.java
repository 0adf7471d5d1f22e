// Stand-in for Firebase Analytics' measurement engine internals (play-services-measurement-impl,
// not served here): holds one engine component.
package holders;

public final class ComponentHolder {
    public final Object component;

    public ComponentHolder(Object component) {
        this.component = component;
    }
}
