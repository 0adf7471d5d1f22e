// Stand-in for the Alipay SDK's global settings (com.alipay.sdk, not served here): the wallet apps
// it knows of, filled from the SDK's remote settings; none are known here.
package app.config;

import java.util.ArrayList;
import java.util.List;

import app.target.TargetApp;

public final class GlobalConfig {
    public static final List<TargetApp> targetApps = new ArrayList<>();
}
