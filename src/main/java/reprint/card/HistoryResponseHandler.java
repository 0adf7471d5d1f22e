/*
 * Turns Volley replies into ReprintHistoryListener callbacks for the loader that owns it. Each
 * reply is decrypted with the loader's AppDataHelper and must carry ReturnResult and a Result
 * object. Only a ReturnResult of "Y" passes Result to onRequestSuccess. The type sets how strict
 * the handler is: with 0, a non-Y reply or a parse error reports onRequestFailure, while any other
 * type stays silent in those cases. requestCardHistory builds it with type 2. The listener is cast
 * to Fragment and then to ReprintHistoryListener, so it must be both.
 */
package reprint.card;

import com.android.volley.Response;
import androidx.fragment.app.Fragment;

import app.data.AppDataHelper;

import com.android.volley.VolleyError;


import org.json.JSONException;
import org.json.JSONObject;

public final class HistoryResponseHandler implements Response.Listener, Response.ErrorListener {
   public final int type;
   public final ReprintCardLoader owner;

   public HistoryResponseHandler(ReprintCardLoader owner, int type) {
      this.type = type;
      this.owner = owner;
   }

   @Override
   public void onResponse(Object response) {
      ReprintCardLoader loader = this.owner;
      switch(this.type) {
      case 0: {
         JSONObject encrypted = (JSONObject)response;
         JSONObject decrypted = ((AppDataHelper)loader.apiClient).decryptResponse(encrypted);

         try {
            // Result is read before ReturnResult is checked, so a reply with no Result object
            // takes the catch path even when it is not "Y".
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
      default: {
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
      }
   }

   @Override
   public void onErrorResponse(VolleyError error) {
      // The string is discarded; a network error maps to onRequestFailure whatever the type.
      error.toString();
      ((ReprintHistoryListener)((Fragment)this.owner.listener)).onRequestFailure();
   }
}
