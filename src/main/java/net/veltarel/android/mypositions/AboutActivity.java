/*
 * Inflates activity_about and overrides nothing else, so the up and back buttons keep
 * ActionBarActivity's own handling.
 */
package net.veltarel.android.mypositions;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Says what the app is. The action bar's up button returns to MainActivity, its parent in the
 * manifest.
 */
public class AboutActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
