/*
 * Strict decrypt-and-dispatch handler with no type switch. A ReturnResult of "Y" passes the Result
 * object to the listener's onRequestSuccess. A non-Y result, a missing ReturnResult or Result, and
 * any network error all end in onRequestFailure. It serves as both the Volley listener and the
 * error listener. Its owner's listener must be a Fragment that implements ReprintHistoryListener.
 */
package reprint.card;

import com.android.volley.Response;
import androidx.fragment.app.Fragment;

import app.data.AppDataHelper;

import com.android.volley.VolleyError;


import org.json.JSONException;
import org.json.JSONObject;

public final class SubmitResponseHandler implements Response.ErrorListener, Response.Listener {
   public final ReprintCardLoader owner;

   public SubmitResponseHandler(ReprintCardLoader owner) {
      this.owner = owner;
   }

   @Override
   public void onResponse(Object response) {
      JSONObject encrypted = (JSONObject)response;
      ReprintCardLoader loader = this.owner;
      JSONObject decrypted = ((AppDataHelper)loader.apiClient).decryptResponse(encrypted);

      try {
         String returnResult = decrypted.getString("ReturnResult");
         // Result is required even for a non-Y reply; without it the catch reports the failure
         // instead.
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
   }

   @Override
   public void onErrorResponse(VolleyError error) {
      error.toString();
      ((ReprintHistoryListener)((Fragment)this.owner.listener)).onRequestFailure();
   }
}
