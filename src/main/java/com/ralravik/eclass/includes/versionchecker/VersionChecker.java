/*
 * Decides whether the installed build is older than a version code given by the caller, and if so
 * can show a dialog that sends the user to an update. The constructor reads the installed version
 * code and name from the package manager. isRequireUpdate compares that code with the caller's
 * code, and showVersionUpdateDialog builds the prompt, whose buttons report back through
 * VersionUpdateListener. A no-op listener is installed at construction, so the dialog's callbacks
 * run even when setVersionUpdateListener is never called.
 */
package com.ralravik.eclass.includes.versionchecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;

public class VersionChecker {
    private String packageName;
    private String appVersionName = "";
    /**
     * Stays 0 when the package lookup fails, so any positive caller-supplied code then reports
     * that an update is required.
     */
    private int appVersionCode = 0;
    private int serverVersionCode = 0;
    private Context context;
    private VersionUpdateListener versionUpdateListener;
    
    public VersionChecker(Context activityContext, int versionCode) {
        this.context = activityContext;
        this.packageName = this.context.getPackageName();
        this.serverVersionCode = versionCode;
        this.versionUpdateListener = new VersionUpdateListener() {
            public void onUpdate() { }
            public void onNotUpdate() { }
        };
        
        try {
            PackageInfo info = this.context.getPackageManager().getPackageInfo(packageName, 0);
            appVersionCode = info.versionCode;
            // versionName may be null; storing an empty string instead keeps the contains check in
            // the update button from throwing.
            appVersionName = info.versionName != null ? info.versionName : "";
            GlobalFunction.showLog("i", "appVersionCode", appVersionCode+"");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    public Boolean isRequireUpdate() {
        // Strictly greater: a caller code of 12 against an installed 12 gives false, and 13
        // against 12 gives true.
        Boolean value = this.serverVersionCode > this.appVersionCode ? true : false;
        return value;
    }
    public void showVersionUpdateDialog(Boolean isForceUpdate) {        
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        
        builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                // direct-download builds fetch the apk from the website, others go to the store
                String targetUri = "market://details?id=" + packageName;
                // Version names containing ".dl." open a web download page instead of the store
                // listing.
                if(appVersionName.contains(".dl.")) {
                    targetUri = "https://downloads.example/apk/app_apk.php";
                }
                
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(targetUri));
                // NEW_TASK lets startActivity work when the stored context is not an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                dialog.dismiss();
                versionUpdateListener.onUpdate();
            }
        });

        // A forced update gets no negative button, and with setCancelable(false) the update button
        // is then the only way out of the dialog.
        if(isForceUpdate == false) {
            builder.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    versionUpdateListener.onNotUpdate();
                }
            });
        }
        
        String updateMessage = context.getString(R.string.update_message);
        builder.setMessage(updateMessage);
        builder.setCancelable(false);
        builder.create().show();
    }
    
    public void setVersionUpdateListener(VersionUpdateListener listener) {
        this.versionUpdateListener = listener;
    }
    
    public interface VersionUpdateListener {
        public void onUpdate();
        public void onNotUpdate();
    }
}
