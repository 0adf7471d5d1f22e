package app.core2;

/** A component that works over the network; isCacheable() answers its initialization. */
public abstract class NetworkTask extends InitializableComponent {
    public final AppContext appContext;

    public NetworkTask(AppContext context) {
        super(context);
        this.appContext = context;
    }

    public abstract boolean isCacheable();

    @Override
    public boolean doInitialize() {
        return isCacheable();
    }
}
