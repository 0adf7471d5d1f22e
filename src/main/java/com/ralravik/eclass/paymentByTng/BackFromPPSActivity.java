/*
 * Receives the return from an external payment flow as a URI and sets a shared UiUtils flag. It
 * then either just closes or brings MainActivity back to the front.
 */
package com.ralravik.eclass.paymentByTng;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

import java.util.Objects;

import app.model.UiUtils;

public class BackFromPPSActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication app = (MyApplication)getApplicationContext();
        String uriString = this.getIntent().getDataString();
        Objects.toString(this.getIntent());
        String logTag = MyApplication.logTag;
        // flagOne is set before the branch, so it holds on both paths.
        UiUtils.flagOne = true;

        // A URI containing "eenroll" only closes this screen, which reveals whatever activity sits
        // beneath it.
        if (uriString.contains("eenroll")) {
            this.finish();
        } else {
            // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity in the task
            // through onNewIntent and finishes the activities above it, instead of creating a new
            // copy.
            Intent newIntent = new Intent(this, MainActivity.class);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(newIntent);
        }
    }
}
