// Stand-in for Glide's RegistryFactory (package-private there): a new Registry with the
// components of each manifest module registered on it.
package app.registry;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

import java.util.List;

public final class RegistryInit {
    public static Registry create(Glide glide, List<?> modules) {
        Registry registry = new Registry();
        if (modules != null) {
            for (Object module : modules) {
                ((GlideModule) module).registerComponents(glide.getContext(), glide, registry);
            }
        }
        return registry;
    }
}
