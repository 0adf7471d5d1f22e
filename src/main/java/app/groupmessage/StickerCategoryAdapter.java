/*
 * RecyclerView adapter for a sticker category strip. Each row shows the image for one entry of
 * stickerMap, whose keys are integer ids and whose values are path strings appended to a base URL.
 * The entry whose key equals selectedId gets a visible mark, and its position is recorded in
 * checkedMap. Clicks go to an ActionClickListener built from the row's key and this adapter.
 * stickerMap, checkedMap and app must be assigned before the adapter is attached, because binding
 * reads them without checks.
 */
package app.groupmessage;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import app.background.ActionClickListener;
import app.net.ToolbarHelper;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.bumptech.glide.Glide;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class StickerCategoryAdapter extends RecyclerView.Adapter {
    public HashMap checkedMap;
    public MyApplication app;
    public boolean changed;
    public String lastUrl;
    public MessagingFragment chatFragment;
    public int selectedId;
    public LinkedHashMap stickerMap;

    @Override
    public int getItemCount() {
        return stickerMap.size();
    }

    @Override
    public long getItemId(int i) {
        // Uses the position itself as the item id.
        return (long) i;
    }

    @Override
    public void onBindViewHolder(ViewHolder itemViewHolder, int i) {
        StickerViewHolder stickerViewHolder = (StickerViewHolder) itemViewHolder;
        // Positions follow the LinkedHashMap's insertion order, and the key list is rebuilt on
        // every bind, so position 2 means the third inserted key.
        ArrayList keys = new ArrayList(stickerMap.keySet());
        if (selectedId == ((Integer) keys.get(i)).intValue()) {
            // Entries are added here but never removed by this adapter, so checkedMap can still
            // hold positions that were bound as selected earlier.
            checkedMap.put(i, Boolean.valueOf(true));
            stickerViewHolder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            stickerViewHolder.selectedMark.setVisibility(View.INVISIBLE);
        }
        String path = (String) stickerMap.get(keys.get(i));
        StringBuilder stringBuilder = new StringBuilder();
        // The base comes from the system property eclass.stickerUrl when it is set, otherwise from
        // the built-in default. The path is appended with no separator, so it must carry its own
        // leading slash if one is needed.
        stringBuilder.append(System.getProperty("eclass.stickerUrl", "https://assets.example"));
        stringBuilder.append(path);
        String url = stringBuilder.toString();
        // Note whether the URL differs from the last one bound
        if (url.equals(lastUrl)) {
            changed = false;
        } else {
            changed = true;
            lastUrl = url;
        }
        try {
            new URL(url);
            // The URL must parse as a java.net.URL and pass both checks before Glide loads it;
            // otherwise the image view is left as it was.
            if (URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()) {
                Glide.with(app).load(url).placeholder(R.drawable.loading).into(stickerViewHolder.stickerImage);
            }
        } catch (MalformedURLException e) {
        }
        itemViewHolder.itemView.setOnClickListener(new ActionClickListener(((Integer) keys.get(i)).intValue(), 7, this));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = ToolbarHelper.inflate(viewGroup, R.layout.item_chat_cat_sticker, viewGroup, false);
        StickerViewHolder stickerViewHolder = new StickerViewHolder(view);
        stickerViewHolder.stickerImage = (ImageView) view.findViewById(R.id.img_category_sticker);
        stickerViewHolder.selectedMark = view.findViewById(R.id.sticker_id);
        return stickerViewHolder;
    }
}
