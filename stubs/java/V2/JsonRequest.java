// Stand-in for a request of Volley's minified internals (package V2): what the request queue holds.
package V2;

public class JsonRequest {
    public final String url;

    public JsonRequest(String url) {
        this.url = url;
    }
}
