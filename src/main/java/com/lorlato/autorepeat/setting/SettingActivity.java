package com.lorlato.autorepeat.setting;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts SettingFragment. After recreate() the fragment manager brings the fragment back itself.
 */
public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(android.R.id.content, new SettingFragment()).commit();
		}
	}
}
