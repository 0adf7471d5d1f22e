package app.tls;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Creates the Volley request queues of the app. The central school-list service keeps its
 * default URL in the code; when the system property eclass.centralUrl is set, requests to it are
 * sent to that URL instead (for example the stub school server on this machine).
 */
public final class RequestQueueFactory {

    public static final String CENTRAL_URL = "https://apps.api-host.example/webserviceapi/";

    public static final String CENTRAL_URL_PROPERTY = "eclass.centralUrl";

    /** The central service and the group-message services (stickers, mute, API) the code names. */
    static final String[] SERVICE_URLS = {CENTRAL_URL, "https://apps.example/webserviceapi/",
            "https://messaging.example/webserviceapi/", "https://groupmessage.example/webserviceapi/",
            "https://apps.school-portal.example/webserviceapi/"};

    private RequestQueueFactory() {}

    public static RequestQueue create(Context context) {
        return Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new CentralUrlRewriter()));
    }

    /** Rewrites URLs of the central and group-message services to the URL named by eclass.centralUrl, when set. */
    public static final class CentralUrlRewriter implements HurlStack.UrlRewriter {
        @Override
        public String rewriteUrl(String originalUrl) {
            String centralUrl = System.getProperty(CENTRAL_URL_PROPERTY);
            for (String service : SERVICE_URLS) {
                if (centralUrl != null && !centralUrl.isEmpty() && originalUrl.startsWith(service)) {
                    return centralUrl + originalUrl.substring(service.length());
                }
            }
            return originalUrl;
        }
    }
}
