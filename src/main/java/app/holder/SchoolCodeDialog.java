/*
 * A dialog fragment that resolves a school from its schoolCode argument and shows a single text
 * field with submit and cancel buttons. onCreate looks up the school and builds the database,
 * request and key helpers, keeping them in public fields. onCreateDialog lays out the field and
 * buttons. onStart recolours the buttons, message and window once the dialog exists.
 */
package app.holder;

import app.model.SchoolInfo;
import app.core.EClassDatabase;
import app.request.EClassRequestBuilder;
import app.data.AppDataHelper;
import app.background.DialogClickListener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

public class SchoolCodeDialog extends DialogFragment {

	public MyApplication appContext;
    public EClassDatabase accountDao;
    public EClassRequestBuilder parentDao;
	public AppDataHelper keyStoreHelper;
    
    public EditText emailInput;
    public SchoolInfo schoolInfo;

    public FragmentManager fragmentManager;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requires the fragment's arguments to hold a schoolCode string.
		String schoolCode = (String) getArguments().get("schoolCode");
		appContext = (MyApplication) getActivity().getApplicationContext();
        // The helper is built from the application's AES key.
        keyStoreHelper = new AppDataHelper(appContext.getAesKey());
        accountDao = new EClassDatabase(appContext);
        // Tries the argument as a Chinese school name, then as an English name, then as a school
        // code, and keeps the first match.
        schoolInfo = accountDao.getSchoolByChineseName(schoolCode);
        if (schoolInfo == null) {
            schoolInfo = accountDao.getSchoolByEnglishName(schoolCode);
        }
		if (schoolInfo == null) {
			schoolInfo = accountDao.getSchoolByCode(schoolCode);
		}
		// When none of the three lookups matches, the dialog is dismissed and a toast is shown.
		// The rest of onCreate still runs.
		if (schoolInfo == null) {
			dismiss();
            String message = getString(R.string.school_not_found);
            Toast.makeText(getActivity().getApplicationContext(),  message, Toast.LENGTH_LONG).show();
		}
		parentDao = new EClassRequestBuilder();
        fragmentManager = getActivity().getSupportFragmentManager();
	}
    
    @Override
    public void onStart() {
        super.onStart();
        
        // This runs in onStart because an AlertDialog's buttons are created only when it is shown.
        // Before that, getButton returns null.
        AlertDialog d = (AlertDialog) getDialog();
        Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.red));
        Button negativeButton = d.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(getResources().getColor(R.color.dark_grey));
        TextView messageText = (TextView)d.findViewById(android.R.id.message);
        messageText.setTextColor(getResources().getColor(R.color.dark_grey));
        d.getWindow().setBackgroundDrawableResource(R.color.light_grey);
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getString(R.string.forgot_password_message);
		
		LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        
    	emailInput = new EditText(getActivity());
    	emailInput.setBackgroundResource(R.color.white);
    	emailInput.setLayoutParams(lp);
        // This params object replaces lp on the field and adds a 60 px top margin. The container
        // below adds 60 px of padding on each side.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp2.setMargins(0, 60, 0, 0);
        emailInput.setLayoutParams(lp2);
        linearLayout.addView(emailInput);
        linearLayout.setPadding(60, 0, 60, 0);
        
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(linearLayout);
		builder.setMessage(message);
		// Submit is handled by DialogClickListener with selector 2. Cancel passes a null listener,
		// so the dialog simply closes.
		builder.setPositiveButton(R.string.submit, new DialogClickListener(this, 2));
        builder.setNegativeButton(R.string.cancel, null);
		
		AlertDialog d = builder.create();
		return d;
	}
}
