package com.ralravik.eclass.wxapi;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen WeChat Pay returns to with the result of a payment. WeChat can't be reached here
 * (see the WeChat SDK stand-in), so no result ever arrives; the screen only closes when told to.
 */
public class WXPayEntryActivity extends AppCompatActivity {
}
