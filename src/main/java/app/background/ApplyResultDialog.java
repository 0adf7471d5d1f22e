/*
 * Shows the outcome of a submission as a titled message dialog with one confirm button. onCreate
 * copies every flag from the fragment arguments, and onCreateDialog then picks the text in three
 * layers: a success or failure title and message from returnResult, a mixed RAT and temperature
 * message that may replace that message, and a duplicated-record title and message that override
 * both. The confirm button uses DialogClickListener action 0, which calls
 * confirmCallback.onConfirm when a callback has been set.
 */
package app.background;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ralravik.eclass.R;

public class ApplyResultDialog extends DialogFragment {
    /**
     * Only the exact string "Y" counts as success; any other value takes the failure texts.
     */
    public String returnResult = "N";
    public ConfirmCallback confirmCallback;
    public boolean duplicatedRecord=false;
    /**
     * 1 means the document upload went through; any other value makes a success that needs a
     * document show the upload reminder instead.
     */
    public int fileUpdateSuccess=0;
    public boolean requireDocument=false;
    /**
     * Number of days placed inside the upload reminder text.
     */
    public int submitWithinDay=0;
    public boolean temperatureResult=false;
    /**
     * When true, the message may be replaced if exactly one of ratSuccess and temperatureSuccess
     * is true.
     */
    public boolean existRatNTemperature=false;
    public boolean ratSuccess=false;
    public boolean temperatureSuccess=false;
    public String submitRemarks;
    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the dialog.
     */
    public ApplyResultDialog(){}

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        String title;
        String message;
        if (returnResult.equals("Y")){
            //title
            if (temperatureResult){
                title = getString(R.string.apply_temperature_success);
            }else{
                title = getString(R.string.apply_success);
            }
            //message
            if ( requireDocument ) {
                // Example: requireDocument true, fileUpdateSuccess 0, submitWithinDay 7 and
                // remarks "Bring original" give the reminder front text, then 7, then the reminder
                // end text, then a new line with "Bring original"; null or empty remarks add no
                // line.
                if (fileUpdateSuccess == 1) {
                    message = getString(R.string.apply_success_content);
                } else {
                    message = getString(R.string.upload_reminder_front) + submitWithinDay + getString(R.string.upload_reminder_end);
                    if( submitRemarks != null && ! submitRemarks.equals("") ) {
                        message = message + "\n" + submitRemarks;
                    }
                }
            } else{
                if (temperatureResult){
                    message = getString(R.string.apply_temperature_success_message);
                }else
                {
                    message = getString(R.string.apply_success_content_not_require_doc);
                }
            }
        } else {
            // On failure, the message is the same generic failure text for every request type;
            // only the title differs.
            if (temperatureResult){
                title = getString(R.string.apply_temperature_fail);
            }else{
                title = getString(R.string.apply_fail);
            }

            message = getString(R.string.apply_fail_content);
        }

        // Only the message changes, not the title; when both RAT and temperature succeed or both
        // fail, the message chosen above stays.
        if (existRatNTemperature){
            if (ratSuccess && !temperatureSuccess){
                message = getString(R.string.apply_success_rat_content)+"\n"+getString(R.string.apply_fail_temperature_content);
            }else if(!ratSuccess && temperatureSuccess){
                message = getString(R.string.apply_fail_rat_content)+"\n"+getString(R.string.apply_success_temperature_content);
            }
        }


        // Checked last, so a duplicated record overrides both title and message whatever the other
        // flags say.
        if (duplicatedRecord){
            title = getString(R.string.apply_duplicated);
            message = getString(R.string.apply_duplicated_content);
        }

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        builder.setMessage(message);

        // Add the buttons
        builder.setPositiveButton(R.string.confirm, new DialogClickListener(this, 0));

        return builder.create();
    }
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Every field is overwritten when arguments exist; getInt and getBoolean give 0 and false
        // for missing keys, so FileUpdateSuccess's explicit default of 0 matches.
        if (args != null) {
            returnResult = args.getString("ReturnResult");
            duplicatedRecord = args.getBoolean("duplicatedRecord");
            fileUpdateSuccess = args.getInt("FileUpdateSuccess",0);
            submitWithinDay  = args.getInt("documentSubmitWithinDay");
            submitRemarks = args.getString("documentSubmitRemarks");
            temperatureResult = args.getBoolean("isTemperatureResult");
            existRatNTemperature = args.getBoolean("existRATNTemperature");
            ratSuccess = args.getBoolean("isRATSuccess");
            temperatureSuccess = args.getBoolean("isTemperatureSuccess");
            requireDocument = args.getBoolean("isRequireDocument");
        }

    }
}
