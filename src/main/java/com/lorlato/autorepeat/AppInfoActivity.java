package com.lorlato.autorepeat;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the app's name and its version from the package info.
 */
public class AppInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Our own package is always installed.
		}
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(20);
		text.setText(getString(R.string.app_name) + "\n" + getString(R.string.app_info_version, version));
		setContentView(text);
	}
}
