/*
 * Base for components that bump the AppContext initCount when constructed and must pass through
 * initialize once before checkInitialized stops throwing.
 */
package app.core2;

public abstract class InitializableComponent extends BaseComponent {
    public boolean initialized;

    public InitializableComponent(AppContext context) {
        super(context);
        ((AppContext) this.context).initCount++;
    }

    public final void checkInitialized() {
        if (!this.initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public abstract boolean doInitialize();

    public final void initialize() {
        if (this.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        // Only a false result from doInitialize marks the component initialized and bumps
        // initCounter. A true result leaves it uninitialized, so initialize may be called again.
        if (!doInitialize()) {
            ((AppContext) this.context).initCounter.incrementAndGet();
            this.initialized = true;
        }
    }
}
