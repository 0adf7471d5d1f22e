/*
 * Hosts a HomeworkImageFragment for a single homework image. The imagePath extra from the
 * launching intent, which HomeworkFragment.openItem sets, is copied into the fragment's arguments
 * under the same key.
 */
package com.ralravik.eclass.homework;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;

import app.ui.ActivityHelper;

public class EHomeworkImageActivity extends AppCompatActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ehomework_image);

		ActivityHelper.setUp(this);
		ActivityHelper.applyStyle(this);

		String path = getIntent().getStringExtra("imagePath");

		Bundle args = new Bundle();
		args.putString("imagePath", path);
		HomeworkImageFragment imageFragment = new HomeworkImageFragment();
		imageFragment.setArguments(args);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The fragment replaces whatever is in fl_image_container. The transaction adds no
		// back-stack entry, so Back closes the activity instead of popping the fragment.
		transaction.replace(R.id.fl_image_container, imageFragment, null);
		transaction.commit();
	}

}
