/*
 * Static helpers shared across the app: storage folder paths, and moving or copying files while
 * keeping the media store in step. They also switch the locale from the saved language setting,
 * read BASS channel attributes, display errors and convert pixels to dp. The only shared state is
 * the public static fields, with PREMIUM starting at NOT_CHECKED. A locale set by setLocale
 * reaches on-screen text only once the caller reloads its UI, as SettingFragment does with
 * recreate.
 */
package com.lorlato.autorepeat.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.un4seen.bass.BASS;
import com.lorlato.autorepeat.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class HooniUtils {
	/**
	 * Possible values for PREMIUM.
	 */
	public final static int NOT_CHECKED = 0;
	public final static int NO_AD_VERSION = 1;
	public final static int AD_VERSION = 2;

	public static boolean LOG_FILE_CONFIG = true;
	public static int PREMIUM = NOT_CHECKED;

	public static void errorOccur(Context context, String errMsg) {
		Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
	}

	@Deprecated
	public static long getAppFirstInstallTime(Context context) {
		long installTime = 0;
		try {
			if (Build.VERSION.SDK_INT > 8) {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				installTime = packageInfo.firstInstallTime;
			} else {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
				String sAppFile = appInfo.sourceDir;
				installTime = new File(sAppFile).lastModified();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installTime;
	}

	/**
	 * Builds <storage root>/<app_name>/<folderName>/ with a trailing slash, using external storage
	 * when it is mounted and the app files dir otherwise. A missing folder is created and its path
	 * returned. An existing one returns its path only when canDuplicate is true, else null, so a
	 * caller passing false gets a path only for a new folder.
	 */
	public static String getFolderPath(Context mContext, String folderName, boolean canDuplicate) {
		String baseDir = mContext.getResources().getString(R.string.app_name);
		String savePath;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + baseDir;
		} else {
			savePath = mContext.getFilesDir().getAbsolutePath() + "/" + baseDir;
		}

		savePath += "/" + folderName + "/";
		File dir = new File(savePath);

		if (!dir.exists()) {
			dir.mkdirs();
		} else if (!canDuplicate)
			savePath = null;

		return savePath;
	}
	
	/**
	 * Returns the country part of the current configuration locale, not its language code.
	 */
	public static String getLocale(Context context){
		Locale current = context.getResources().getConfiguration().locale;
		
		return current.getCountry();
	}
	
	/**
	 * Sets both the JVM default locale and the resources configuration of baseContext; views
	 * already shown keep their text until recreated.
	 */
	public static void setLocale(Context baseContext, String language){
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		baseContext.getResources().updateConfiguration(config, baseContext.getResources().getDisplayMetrics());
	}
	
	public static void setLang(Context baseContext, SharedPreferences sharedPref){
		// The stored value is the list label, not a code; the default or any other label leaves
		// the locale untouched.
		String lang = sharedPref.getString("lang", "not_setted");
		String language;
		
		if(lang.equals("\ud55c\uad6d\uc5b4")){
			language = "ko";
			setLocale(baseContext, language);
		}
		else if(lang.equals("English")){
			language = "en";
			setLocale(baseContext, language);
		}
	}
	
	/**
	 * newFilePath is a directory prefix that must end with a separator, since the source name is
	 * appended directly: moving /a/song.mp3 to /b/ targets /b/song.mp3. Returns false when the
	 * source is missing, the target exists or renameTo fails.
	 */
	public static boolean moveFile(Context context, String oldFilePath, String newFilePath) {
		boolean moved = false;
		File oldFile = new File(oldFilePath);
		if (oldFile.exists()) {
			File newFile = new File(newFilePath + oldFile.getName());
			if (!newFile.exists()) {
				File preFile = new File(oldFilePath);
				if (preFile.exists()) {
					String fileName = preFile.getName();
					File proFile = new File(newFilePath + fileName);
					if (preFile.renameTo(proFile)) {
						// 이동이 성공했으니 진짜 파일은 삭제하는 부분
						NotifyDeletedToMediaScanner(context, oldFilePath);
						// 새 파일에 대해서 미디어에 넣는 부분
						context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
								+ newFilePath + fileName)));
						moved = true;
					}
				}
			}
		}
		return moved;
	}

	/**
	 * Unlike moveFile, newFilePath is the full target file path. Returns false when the source is
	 * missing, the target exists or an IO error occurs; on success the new file is sent to the
	 * media scanner.
	 */
	public static boolean copyFile(Context context, String oldFilePath, String newFilePath) {
		boolean copied = true;
		File oldFile = new File(oldFilePath);
		if (!oldFile.exists()) {
			copied = false;
		} else {
			File newFile = new File(newFilePath);
			if (!newFile.exists()) {
				try (FileInputStream inputStream = new FileInputStream(oldFile);
						FileOutputStream outputStream = new FileOutputStream(newFile)) {

					FileChannel fcin = inputStream.getChannel();
					FileChannel fcout = outputStream.getChannel();
					long size = fcin.size();
					fcin.transferTo(0, size, fcout);
					fcout.close();
					fcin.close();
					outputStream.close();
					inputStream.close();

				} catch (FileNotFoundException fileNotFound) {
					fileNotFound.printStackTrace();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + newFilePath)));
			} else {
				copied = false;
			}
		}
		return copied;
	}
	
	/**
	 * Finds the external audio row whose _data equals the path and deletes it by id; true only
	 * when exactly one row is removed, false when there is no such row.
	 */
	public static boolean NotifyDeletedToMediaScanner(Context context, String filePath) {
		Uri fileUri = Uri.parse(filePath);

		String path = fileUri.getPath();
		Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				"_data=?", new String[] { path }, null);
		if (!c.moveToNext()) {
			c.close();
			return false;
		}
		int id = c.getInt(0);
		c.close();
		Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
		return (context.getContentResolver().delete(uri, null, null) == 1);
	}
	
	public static float convertPixelsToDp(float px, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // dp = px / (densityDpi / 160): at 320 dpi the divisor is 2, so 100 px becomes 50 dp.
	    float dp = px / (metrics.densityDpi / 160f);
	    return dp;
	}
	
	@SuppressLint("UseValueOf") 
	public static void printFileConfig(int chan){
		String[] configName = {
				"BASS_ATTRIB_EAXMIX",
				"BASS_ATTRIB_CPU",
				"BASS_ATTRIB_FREQ",
				"BASS_ATTRIB_MUSIC_AMPLIFY", 
				"BASS_ATTRIB_MUSIC_BPM",
				"BASS_ATTRIB_MUSIC_PANSEP",
				"BASS_ATTRIB_MUSIC_PSCALER",
				"BASS_ATTRIB_MUSIC_SPEED",
				"BASS_ATTRIB_MUSIC_VOL_CHAN",
				"BASS_ATTRIB_MUSIC_VOL_GLOBAL",
				"BASS_ATTRIB_MUSIC_VOL_INST",
				"BASS_ATTRIB_NOBUFFER",
				"BASS_ATTRIB_PAN",
				"BASS_ATTRIB_SRC",
				"BASS_ATTRIB_VOL"
		};
		
		int[] configNum = {
				BASS.BASS_ATTRIB_EAXMIX,
				BASS.BASS_ATTRIB_CPU,
				BASS.BASS_ATTRIB_FREQ,
				BASS.BASS_ATTRIB_MUSIC_AMPLIFY,
				BASS.BASS_ATTRIB_MUSIC_BPM,
				BASS.BASS_ATTRIB_MUSIC_PANSEP,
				BASS.BASS_ATTRIB_MUSIC_PSCALER,
				BASS.BASS_ATTRIB_MUSIC_SPEED,
				BASS.BASS_ATTRIB_MUSIC_VOL_CHAN,
				BASS.BASS_ATTRIB_MUSIC_VOL_GLOBAL,
				BASS.BASS_ATTRIB_MUSIC_VOL_INST,
				BASS.BASS_ATTRIB_NOBUFFER,
				BASS.BASS_ATTRIB_PAN,
				BASS.BASS_ATTRIB_SRC,
				BASS.BASS_ATTRIB_VOL
		};
		
		for(int config = 0 ; config < configName.length ; config++){
			Float value = new Float(0);
			BASS.BASS_ChannelGetAttribute(chan, configNum[config], value);
			Log.d("HOONI", configName[config] + " = " + value);
		}
		
	}
	
	@SuppressLint("DefaultLocale") 
	public static void Error(Context context, String es)
	{
		// Appends the last BASS error code to the message.
		String s=String.format("%s\n(error code: %d)", es, BASS.BASS_ErrorGetCode());
		if (context instanceof Activity) // display errors in a message box
		{
			// The dialog is built on the UI thread, so the text travels in a RunnableParam posted
			// with runOnUiThread.
			final Object param=s;
			((Activity)context).runOnUiThread(new RunnableParam(param)
			{
				public void run()
				{
					new AlertDialog.Builder(context)
					.setMessage((String)param)
					.setPositiveButton("OK", null)
					.show();
				}
			});
		} 
		else // else display errors in a Toast
			Toast.makeText(context, s, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Runnable that carries one value for an anonymous subclass whose run reads it; its own run
	 * does nothing.
	 */
	static class RunnableParam implements Runnable {
		Object param;
		RunnableParam(Object p)
		{
			param=p;
		}
		public void run() {}
	}
}
