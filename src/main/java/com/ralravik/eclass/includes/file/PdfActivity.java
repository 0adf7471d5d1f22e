/*
 * Shows a PDF passed in through the launching intent and offers a menu action that opens a
 * download address for it. onCreate reads the "pdfUrl" and "type" extras, derives downloadUrl from
 * the viewer address and keeps the viewer address in pdfUrl. It then sets up the layout and action
 * bar and hands the PDFView to a task on a single-thread executor. onOptionsItemSelected later
 * reads downloadUrl, so onCreate must set it before the download item is used.
 */
package com.ralravik.eclass.includes.file;

import app.background.ViewUtils;

import app.dialog.DismissRunnable;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ralravik.eclass.R;
import com.github.barteksc.pdfviewer.PDFView;

import hk.obnelor.elibraryplusreader.presentation.reader.UiTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pdf.PdfHelper;

import app.ui.ActivityHelper;

import app.util.StringUtils;

public class PdfActivity extends AppCompatActivity {
	public final PdfHelper loadCompleteListener = new PdfHelper(this);
	public final static int DEFAULT_TYPE = 0;
	public String downloadUrl;
	public String pdfUrl;
	public final PdfHelper pageChangeListener = new PdfHelper(this);
	public final PdfHelper errorListener = new PdfHelper(this);

	@SuppressWarnings("all")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityHelper.setUp(this);

		ActivityHelper.applyStyle(this);

		Intent i = getIntent();
		String clickedPdfUrl = i.getStringExtra("pdfUrl");
		// A missing "type" extra falls back to DEFAULT_TYPE (0). Types 0 to 2 only swap the viewer
		// script for the download script, e.g. "/home/pdf_viewer_module.php?id=7" becomes
		// "/home/download_attachment.php?id=7". String.replace leaves the address unchanged when
		// the viewer path is absent, and any other type leaves downloadUrl null.
		int type = i.getIntExtra("type",DEFAULT_TYPE);
		if(type == DEFAULT_TYPE) {
			downloadUrl = clickedPdfUrl.replace("/home/pdf_viewer_module.php","/home/download_attachment.php");
		} else if(type == 1) {
			downloadUrl = clickedPdfUrl.replace("/home/pdf_viewer_module.php","/home/download_attachment.php");
		} else if(type == 2) {
			downloadUrl = clickedPdfUrl.replace("/home/pdf_viewer_module.php","/home/download_attachment.php");
		} else if(type == 3) {
			String logo = i.getStringExtra("schoolUrl");
			// Addresses that lack "http" are prefixed with text taken from the "schoolUrl" extra
			// before the download address is derived, so pdfUrl holds the prefixed form too.
			if (!(clickedPdfUrl.contains("http") || clickedPdfUrl.contains("https"))) {
				clickedPdfUrl = StringUtils.concat(ViewUtils.substringTrimEnd(1, 0, logo), clickedPdfUrl);
			}

			downloadUrl = clickedPdfUrl.replace("/home/pdf_viewer_module.php","/home/download_attachment.php");
		}
		pdfUrl = clickedPdfUrl;
		// Set layout
		setContentView(R.layout.activity_pdf);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Get pdf view
		PDFView pdfView = findViewById(R.id.view_pdf);

		AsyncTask.execute(new DismissRunnable(3));
		ExecutorService pdfExecutor = Executors.newSingleThreadExecutor();
		pdfExecutor.execute(new UiTask(5, this,pdfView));
		// shutdown lets the submitted task run to completion but accepts no further tasks.
		pdfExecutor.shutdown();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.pdf_menu_item, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		} else if (itemId != R.id.item_download) {
			return super.onOptionsItemSelected(menuItem);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(downloadUrl));
			startActivity(intent);
			return true;
		}
	}
}
