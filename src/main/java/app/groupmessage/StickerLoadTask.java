/*
 * Parses the server's sticker list on a background thread, then on the UI thread groups the
 * stickers by group id into the static MessagingFragment.stickerPages and sets up the sticker
 * views. doInBackground fills two collections owned by the caller: a thumbnail map from group id
 * to path, and a flat sticker list. onPostExecute reads both of them. The page shown first is the
 * one keyed by the size of stickerPages, and the category strip appears only when there is more
 * than one thumbnail group.
 */
package app.groupmessage;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ralravik.eclass.eSurvey.SurveyHolder;
import com.ralravik.eclass.includes.MyApplication;

import app.compat.ShapeAppearanceBuilder;
import app.model.SimpleRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StickerLoadTask extends AsyncTask {
    public final ShapeAppearanceBuilder host;

    /**
     * thumbMap and list are filled in place rather than copied, so the caller sees the results.
     */
    public StickerLoadTask(ShapeAppearanceBuilder host, JSONObject response, LinkedHashMap thumbMap, ArrayList list) {
        this.host = host;
        this.response = response;
        thumbnailMap = thumbMap;
        stickerList = list;
    }
    public final JSONObject response;
    public final LinkedHashMap thumbnailMap;
    public final ArrayList stickerList;

    @Override
    public final Object doInBackground(Object[] params) {
        JSONObject res = response;

        try {
            JSONArray list = res.getJSONArray("MethodResult");
            int a = 0;
            ArrayList sticker;

            for (;;) {
                boolean inRange = a < list.length();
                if (!inRange) break;
                JSONObject row = list.getJSONObject(a);
                int id = row.getInt("StickerID");
                int groupId = row.getInt("StickerGroupID");
                String path = row.getString("FilePath");
                boolean isThumbnail = row.getInt("IsThumbNail") != 0;
                if (isThumbnail) {
                    // Only rows flagged as thumbnails enter the map; a later thumbnail for the
                    // same group replaces the earlier one.
                    thumbnailMap.put(groupId, path);
                }
                SimpleRecord info = new SimpleRecord();
                info.code = id;
                // count carries the group id, and onPostExecute matches on it to build each page.
                info.count = groupId;
                // name is the system property eclass.stickerUrl, or the default prefix when it is
                // not set, followed by the file path; description keeps the bare path.
                info.name = System.getProperty("eclass.stickerUrl", "https://stickers.example") + path;
                info.description = path;
                stickerList.add(info);
                ++a;
                continue;
            }
            sticker = stickerList;
            sticker.toString();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException; entries added before the failing row stay in both
        // collections.
        return false;
    }

    @Override
    public final void onPostExecute(Object result) {
        Boolean boolRes = (Boolean) result;
        super.onPostExecute(boolRes);
        boolean success = boolRes;
        ShapeAppearanceBuilder owner = host;

        if (success) {
            // sticker groups are keyed 1..n; the result map lists them from the last to the first
            LinkedHashMap thumbSorted = new LinkedHashMap();
            LinkedHashMap thumbList = thumbnailMap;
            // Rebuilds the map in reverse key order; with three thumbnail groups, keys 3, 2 and 1
            // are written, each with whatever thumbnail the old map holds for that key.
            for (int a = thumbList.size() - 1; a >= 0; a += -1) {
                int c = a + 1;
                String thumbnail = (String) thumbList.get(c);
                thumbSorted.put(c, thumbnail);
            }

            MessagingFragment chatFragment = (MessagingFragment) owner.bottomRightCorner;
            chatFragment.getClass();
            Set setAry = thumbSorted.keySet();
            ArrayList keyList = new ArrayList(setAry);
            int index = 0;

            // For each key, this collects the stickers whose count equals that group id, in server
            // order, and stores them in stickerPages under that id, replacing any earlier page
            // with the same id.
            for (;;) {
                boolean inRange = index < keyList.size();
                ArrayList list;
                if (!inRange) break;
                int groupId = (Integer) keyList.get(index);
                ArrayList groupStickers = new ArrayList();
                int b = 0;
                for (;;) {
                    inRange = b < stickerList.size();
                    if (!inRange) break;
                    list = stickerList;
                    SimpleRecord info = (SimpleRecord) list.get(b);
                    if (info.count == groupId) {
                        groupStickers.add(list.get(b));
                    }
                    b += 1;
                }
                MessagingFragment.stickerPages.put(groupId, groupStickers);
                ++index;
            }

            LinkedHashMap itemList = MessagingFragment.stickerPages;
            int resultId = itemList.size();
            // stickerPages is static, so its size also counts pages from earlier runs; when no
            // page exists at that key, the grid gets an empty list.
            ArrayList loadedList = (ArrayList) itemList.get(resultId);
            chatFragment.stickerList = loadedList != null ? loadedList : new ArrayList();
            // If the fragment is detached, the view setup is skipped, but stickerList has already
            // been assigned.
            if (chatFragment.getActivity() == null) {
                return;
            }

            int mapCount = thumbSorted.size();
            if (mapCount > 1) {
                chatFragment.stickerCategoryRecycler.setVisibility(View.VISIBLE);
                Context context = chatFragment.getActivity();
                Context appContext = context.getApplicationContext();
                StickerCategoryAdapter dataAdapter = new StickerCategoryAdapter();
                dataAdapter.changed = true;
                dataAdapter.lastUrl = "";
                HashMap checkMap = new HashMap();
                dataAdapter.checkedMap = checkMap;
                dataAdapter.stickerMap = thumbSorted;
                dataAdapter.app = (MyApplication) appContext;
                // The selected id is the thumbnail count, the same key as the page loaded above
                // only when the group ids run from 1 to n.
                dataAdapter.selectedId = mapCount;

                chatFragment.stickerData = dataAdapter;
                chatFragment.stickerCategoryRecycler.setAdapter(dataAdapter);

                chatFragment.getActivity();
                LinearLayoutManager layout = new LinearLayoutManager(chatFragment.getActivity(), LinearLayoutManager.HORIZONTAL, false);
                chatFragment.stickerCategoryRecycler.setLayoutManager(layout);

                StickerCategoryAdapter adapter = chatFragment.stickerData;
                adapter.chatFragment = chatFragment;
                int bigId = MessagingFragment.stickerPages.size();

                // The map set at construction is replaced by one that marks the key used for the
                // initial page as checked.
                HashMap checkMap2 = new HashMap();
                adapter.checkedMap = checkMap2;
                adapter.checkedMap.put(bigId, true);
                adapter.notifyDataSetChanged();
                chatFragment.updateStickerShare();
            } else {
                chatFragment.stickerCategoryRecycler.setVisibility(View.GONE);
            }

            int stickerCount = chatFragment.stickerList.size();
            // The four-column grid is built only when the initial page has stickers; otherwise
            // stickerRecycler keeps whatever adapter it already had.
            if (stickerCount > 0) {
                Context context2 = chatFragment.getContext();
                chatFragment.gridLayoutManager = new GridLayoutManager(context2, 4);

                ArrayList gridList = chatFragment.stickerList;
                Context context = chatFragment.getActivity();
                Context appContext2 = context.getApplicationContext();
                SurveyHolder adapter2 = new SurveyHolder(2);
                adapter2.items = gridList;
                adapter2.context = (MyApplication) appContext2;
                chatFragment.stickerSelector = adapter2;

                chatFragment.stickerRecycler.setLayoutManager(chatFragment.gridLayoutManager);

                SurveyHolder selector = chatFragment.stickerSelector;
                selector.dateFormat = chatFragment;
                chatFragment.stickerRecycler.setAdapter(selector);
            }
        } else {
            ((MessagingFragment) owner.bottomRightCorner).getClass();
        }
    }
}
