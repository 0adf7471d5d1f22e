// Stand-in for androidx.webkit's internal WebViewProviderFactory (its full interface has more
// members): the ones the app's SwitchDispatcher implements over the real boundary interfaces.
package webview;

import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

public interface ProviderFactory {
    StaticsBoundaryInterface getStatics();

    WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter();

    String[] supportedFeatures();

    DropDataContentProviderBoundaryInterface getDropDataProvider();
}
