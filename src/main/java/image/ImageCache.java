package image;

import android.widget.TextView;

import app.account.AccountFragment;
import app.audio.AudioPlayer;
import app.model.SchoolInfo;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ralravik.eclass.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The school's answer to GetSchoolBannerUrl for one account row: shows the school's names, then
 * the banner (BannerPath when BannerExist is 1, else the template background) and the badge
 * (BadgePath), both relative to the school's intranet URL.
 */
public final class ImageCache implements Response.Listener<JSONObject> {
    public final AccountFragment host;
    public final TextView chineseNameView;
    public final SchoolInfo school;
    public final TextView englishNameView;
    public final NetworkImageView bannerView;
    public final NetworkImageView logoView;

    public ImageCache(AccountFragment host, TextView chineseNameView, SchoolInfo school, TextView englishNameView,
            NetworkImageView bannerView, NetworkImageView logoView) {
        this.host = host;
        this.chineseNameView = chineseNameView;
        this.school = school;
        this.englishNameView = englishNameView;
        this.bannerView = bannerView;
        this.logoView = logoView;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The names are set first, so they show even when the rest of the answer can't be read.
        chineseNameView.setText(school.chineseName);
        englishNameView.setText(school.englishName);
        if (host.getActivity() == null) {
            return;
        }
        ImageLoader imageLoader = AudioPlayer.getInstance(host.getActivity()).imageLoader;
        try {
            int bannerExist = 0;
            if (response.getString("ReturnResult").equals("Y")) {
                bannerExist = response.getJSONObject("Result").getInt("BannerExist");
            }
            JSONObject result = response.getJSONObject("Result");
            if (bannerExist == 1) {
                bannerView.setDefaultImageResId(R.drawable.loading);
                bannerView.setImageUrl((school.intranetUrl + result.getString("BannerPath")).replace("''", ""), imageLoader);
            } else {
                bannerView.setDefaultImageResId(R.drawable.template_banner_background);
                bannerView.setImageUrl(school.intranetUrl, imageLoader);
            }
            bannerView.setErrorImageResId(R.drawable.template_banner_background);
            logoView.setDefaultImageResId(R.drawable.transparent10x10);
            logoView.setImageUrl((school.intranetUrl + result.getString("BadgePath")).replace("''", ""), imageLoader);
            logoView.setErrorImageResId(R.drawable.transparent10x10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
