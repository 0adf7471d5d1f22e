/*
 * Receives the return from an external payment app, sets UiUtils.flagTwo and always brings
 * MainActivity to the front.
 */
package com.ralravik.eclass.paymentByTng;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

import java.util.Objects;

import app.model.UiUtils;

public class BackFromTngActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication app = (MyApplication)getApplicationContext();
        String uriString = getIntent().getDataString();
        Objects.toString(getIntent());
        String logTag = MyApplication.logTag;


        Intent newIntent = new Intent(this, MainActivity.class);
        // flagTwo is set before startActivity, so it is already true when MainActivity handles the
        // new intent.
        UiUtils.flagTwo = true;
        // These flags reuse an existing MainActivity and clear any activities stacked above it.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(newIntent);
    }
}
