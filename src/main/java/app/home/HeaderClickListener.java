package app.home;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Holds the home fragment for the rows of its cards (MultiActionClickListener opens the record's
 * module from it), and takes the school's answer to the delete-push-message request of
 * HomeFragment.requestHomeData: once the school has answered, the feed is loaded again.
 */
public final class HeaderClickListener implements Response.Listener<JSONObject> {
    public final HomeFragment home;

    public HeaderClickListener(HomeFragment home) {
        this.home = home;
    }

    @Override
    public void onResponse(JSONObject response) {
        home.loadData(false);
    }
}
