/*
 * Builds the settings screen from an XML resource and acts as both the click listener and the
 * change listener for its entries. onCreate looks up each entry by key and sets the enabled state
 * of dependent entries from the stored checkbox values. It then registers itself, so the handlers
 * rely on those lookups having succeeded. Change events keep the dependent entries enabled in step
 * with their checkbox, apply a chosen language and recreate the activity, and reject an empty auto
 * count. Clicks open the app info screen or, after a YES confirmation, delete cached level files
 * and all stored analysis data.
 */
package com.lorlato.autorepeat.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.lorlato.autorepeat.AppInfoActivity;
import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.db.PeakDataDao;
import com.lorlato.autorepeat.util.HooniUtils;

import java.io.File;

public class SettingFragment extends PreferenceFragment implements 
	Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener{

	/**
	 * Looked up by key in onCreate; null before it runs.
	 */
	Preference activityVersion;
	ListPreference language;
	
	Preference analysisFileDelete;
	Preference autoCount;
	CheckBoxPreference headsetOk;
	CheckBoxPreference checkAutoCount;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.activity_preference);
		
		activityVersion = findPreference("activity_version");
		analysisFileDelete = findPreference("analysis_file_delete");
		
		headsetOk = (CheckBoxPreference)findPreference("headset_ok_cb");
		checkAutoCount = (CheckBoxPreference)findPreference("check_auto_count");
		
		autoCount = findPreference("auto_count");
		
		language = (ListPreference)findPreference("lang");
		
		// findPreference returns null for an unknown key, so each key used here must exist in the
		// XML. Enabled states are set from the saved values now, because the change listener only
		// covers later toggles.
		PreferenceCategory category = (PreferenceCategory) findPreference("heaset_details");
		category.setEnabled(headsetOk.isChecked());
		findPreference("auto_count").setEnabled(checkAutoCount.isChecked());
		
		activityVersion.setOnPreferenceClickListener(this);
		analysisFileDelete.setOnPreferenceClickListener(this);
		
		headsetOk.setOnPreferenceChangeListener(this);
		checkAutoCount.setOnPreferenceChangeListener(this);
		language.setOnPreferenceChangeListener(this);
		autoCount.setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		Log.i("HOONI", "누른 것 : " + newValue.toString());
		
		if(key.equals("headset_ok_cb")){
			PreferenceCategory category = (PreferenceCategory)findPreference("heaset_details");
			// A checkbox passes its new value as a Boolean, so toString followed by
			// Boolean.valueOf gives back true or false.
			category.setEnabled(Boolean.valueOf(newValue.toString()));
		}
		else if(key.equals("lang")){
			// A value matching neither label is still stored but leaves the locale unchanged;
			// recreate reloads the activity so its text uses the new locale.
			if(newValue.toString().equals("\ud55c\uad6d\uc5b4")){
				HooniUtils.setLocale(getActivity().getBaseContext(), "ko");
				getActivity().recreate();
			}
			else if(newValue.toString().equals("English")){
				HooniUtils.setLocale(getActivity().getBaseContext(), "en");
				getActivity().recreate();
			}
		}
		else if(key.equals("check_auto_count")){
			findPreference("auto_count").setEnabled(Boolean.valueOf(newValue.toString()));
		}
		else if(key.equals("auto_count")){
			if (newValue == null || "".equals(newValue.toString())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Invalid Input");
				builder.setMessage("Something's gone wrong...");
				builder.setPositiveButton(android.R.string.ok, null);
				builder.show();
				// Returning false keeps the previously stored value.
				return false;
			}
		}
		// Returning true lets the preference store newValue.
		return true;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		String key = preference.getKey();
		
		if(key.equals("activity_version")) {
			final Intent intent = new Intent(getActivity(), AppInfoActivity.class);
			startActivity(intent);
		}
		
		else if (key.equals("analysis_file_delete")) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			String strTitle = getResources().getString(R.string.analysis_file_delete_detail);
			String strMsg = getResources().getString(R.string.analysis_file_delete_detail);
			alertDialog.setTitle(strTitle);
			alertDialog.setMessage(strMsg);
			
			alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					PeakDataDao dao = new PeakDataDao(getActivity().getApplicationContext());
					
					// canDuplicate is true, so an existing folder still yields its path instead of
					// null.
					String realPath = HooniUtils.getFolderPath(getActivity().getApplicationContext(), "temporary/level_datas", true);
					File path = new File(realPath);
					File[] files = path.listFiles();
					// Cached level files are removed before the matching database rows, and the
					// DAO is closed last.
					// files is null when the folder cannot be listed.
					for(File file : files != null ? files : new File[0]) {
						file.delete();
					}
					dao.deleteAllAnalysisData();
					dao.close();
				}
			});
			
			alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.show();
		}
		// Reports every click as handled, including keys not matched above.
		return true;
	}
}
