/*
 * Callback pair through which each response handler reports a decrypted reply.
 */
package reprint.card;

import org.json.JSONObject;

public interface ReprintHistoryListener {
   void onRequestFailure();

   void onRequestSuccess(JSONObject result);
}
