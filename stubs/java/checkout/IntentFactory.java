// Stand-in for the wallet-payment SDK's launcher (vendor SDK, not served): the intent that opens
// the wallet app at the activity its answer names, handing on the answer's data.
package checkout;

import android.content.Intent;

public class IntentFactory {
    public Intent createIntent(String packageName, String activityName, String intentData) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(packageName, activityName);
        intent.putExtra("data", intentData);
        return intent;
    }
}
