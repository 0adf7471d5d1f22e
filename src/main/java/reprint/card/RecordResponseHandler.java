/*
 * Does the same decrypt-and-dispatch job as HistoryResponseHandler, with the strictness reversed.
 * Type 0 reports only a "Y" reply, and a non-Y ReturnResult or a missing field gives no callback
 * at all. Any other type also reports onRequestFailure in those cases. requestCardRecord passes
 * type-0 instances as both listener and error listener, so a record refresh ends in
 * onRequestFailure only on a network error.
 */
package reprint.card;

import com.android.volley.Response;
import androidx.fragment.app.Fragment;

import app.data.AppDataHelper;

import com.android.volley.VolleyError;


import org.json.JSONException;
import org.json.JSONObject;

public final class RecordResponseHandler implements Response.Listener, Response.ErrorListener {
   public final int type;
   public final ReprintCardLoader owner;

   public RecordResponseHandler(ReprintCardLoader owner, int type) {
      this.type = type;
      this.owner = owner;
   }

   @Override
   public void onResponse(Object response) {
      ReprintCardLoader loader = this.owner;
      switch(this.type) {
      // This is the lenient path used by requestCardRecord. On a non-Y reply the fragment hears
      // nothing, so its refresh spinner and its TRUE isLoading flag stay as they are.
      case 0: {
         JSONObject encrypted = (JSONObject)response;
         JSONObject decrypted = ((AppDataHelper)loader.apiClient).decryptResponse(encrypted);

         try {
            String returnResult = decrypted.getString("ReturnResult");
            JSONObject result = decrypted.getJSONObject("Result");
            if (returnResult.equals("Y")) {
               decrypted.toString();
               ((ReprintHistoryListener)((Fragment)loader.listener)).onRequestSuccess(result);
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
         return;
      }
      default: {
         JSONObject encrypted = (JSONObject)response;
         JSONObject decrypted = ((AppDataHelper)loader.apiClient).decryptResponse(encrypted);

         try {
            String returnResult = decrypted.getString("ReturnResult");
            JSONObject result = decrypted.getJSONObject("Result");
            if (returnResult.equals("Y")) {
               decrypted.toString();
               ((ReprintHistoryListener)((Fragment)loader.listener)).onRequestSuccess(result);
            } else {
               ((ReprintHistoryListener)((Fragment)loader.listener)).onRequestFailure();
            }
         } catch (JSONException e) {
            e.printStackTrace();
            ((ReprintHistoryListener)((Fragment)loader.listener)).onRequestFailure();
         }
         return;
      }
      }
   }

   @Override
   public void onErrorResponse(VolleyError error) {
      error.toString();
      ((ReprintHistoryListener)((Fragment)this.owner.listener)).onRequestFailure();
   }
}
