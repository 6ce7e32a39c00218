/*
 * Supplies the host behaviour the tests rely on, all through static state that every caller
 * shares. setUp registers the media provider, creates the player service and maps its binder, and
 * clears the list of launched activities. launch adds activities to that list, and run advances
 * real time and looper time in slices. After each slice, deliver hands started-service intents to
 * the service and tears down finished activities and, when nothing holds it, the service. Call
 * setUp first in each test, since it replaces the service that deliver works on.
 */
package com.lorlato.autorepeat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.lorlato.autorepeat.player.service.SrvPlayer;
import com.nineoldandroids.animation.ValueAnimator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The host's part that Robolectric leaves out, shared by the start and the tests: the service is
 * created and bound by hand, started-service intents reach onStartCommand, finished activities and a
 * stopped, unbound service are torn down, and time passes both for real and on the main looper.
 */
public final class Host {
	/**
	 * Each controller launched since the last setUp; deliver destroys the finishing ones and
	 * treats any survivor as keeping the service alive.
	 */
	private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	/**
	 * Null once deliver has destroyed the service, which is exactly what serviceDestroyed reports.
	 */
	private static ServiceController<SrvPlayer> service;
	/**
	 * setUp never resets it, so start ids keep rising across the tests of one run.
	 */
	private static int startId;

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static SrvPlayer setUp() {
		// Without this, activities from an earlier test would still count as alive in deliver.
		activities.clear();
		// An earlier test's unfinished animations would keep nineoldandroids from scheduling frames.
		ValueAnimator.clearAllAnimations();
		// Mounted, as on a device; Robolectric starts with it removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File lib = new File(app().getCacheDir(), "lib");
		lib.mkdirs();
		app().getApplicationInfo().nativeLibraryDir = lib.getPath();
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		service = Robolectric.buildService(SrvPlayer.class).create();
		// bindService calls for the player's component get the binder of this one created
		// instance.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), SrvPlayer.class),
				service.get().onBind(null));
		return service.get();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		// An implicit intent, such as MAIN with LAUNCHER or VIEW with a URI, is first made
		// explicit through the manifest's filters.
		if (intent.getComponent() == null) {
			ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
			intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		}
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() carries the activity through create, start and resume to visible.
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			activities.add(controller);
			// Services the activity started while being set up receive their intents before it is
			// returned.
			run(0);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Launches the activity that from started last, or returns null. */
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : Host.<T>launch(intent);
	}

	/** Lets ms pass for real and on the main looper, in steps of at most 20 ms. */
	public static void run(long ms) {
		// A do-while, so run(0) still makes one pass with a 0 ms step: it idles the looper and
		// delivers once. For 50 ms the steps are 20, 20 and 10.
		do {
			long step = Math.min(20, ms);
			try {
				Thread.sleep(step);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			deliver();
			ms -= step;
		} while (ms > 0);
	}

	private static void deliver() {
		Intent intent;
		// Drains the whole queue; intents for other components are removed and dropped.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (service != null && intent.getComponent() != null
					&& SrvPlayer.class.getName().equals(intent.getComponent().getClassName())) {
				service.withIntent(intent).startCommand(0, ++startId);
			}
		}
		boolean alive = false;
		for (ActivityController<? extends Activity> controller : activities) {
			Activity activity = controller.get();
			// Only activities that are finishing and not yet destroyed are torn down, so later
			// passes leave them alone.
			if (activity.isFinishing() && !activity.isDestroyed()) {
				controller.pause().stop().destroy();
			}
			alive |= !activity.isDestroyed();
		}
		// getNextStoppedService removes the stop record it returns, so a stop seen while an
		// activity is alive does not count on a later pass.
		boolean stopped = shadowOf(app()).getNextStoppedService() != null
				|| (service != null && shadowOf(service.get()).isStoppedBySelf());
		if (service != null && stopped && !alive) {
			service.destroy();
			service = null;
		}
		// Runs whatever the teardown and the delivered commands posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static boolean serviceDestroyed() {
		return service == null;
	}

	/** A 16-bit mono 8 kHz WAV: 1 s of silence, then each burst of a loud tone followed by 1 s of silence. */
	public static File toneWav(File file, double... burstsSec) throws Exception {
		// With one 0.2 s burst: 8000 silent samples, 1600 tone samples and 8000 more, giving 17600
		// samples, 35200 bytes and 2.2 s.
		int rate = 8000;
		ByteArrayOutputStream2 out = new ByteArrayOutputStream2();
		out.silence(rate);
		for (double burst : burstsSec) {
			for (int i = 0; i < (int) (burst * rate); i++) {
				out.sample((int) (20000 * Math.sin(2 * Math.PI * 440 * i / rate)));
			}
			out.silence(rate);
		}
		byte[] data = out.toByteArray();
		AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
		file.getParentFile().mkdirs();
		// The length is counted in frames, two bytes per mono frame.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, data.length / 2),
				AudioFileFormat.Type.WAVE, file);
		return file;
	}

	private static class ByteArrayOutputStream2 extends java.io.ByteArrayOutputStream {
		void sample(int value) {
			// Low byte first, matching the little-endian format; masking keeps two's complement,
			// so -1 becomes ff ff.
			write(value & 0xff);
			write((value >> 8) & 0xff);
		}

		void silence(int count) {
			for (int i = 0; i < count; i++) {
				sample(0);
			}
		}
	}

	/** The visible texts of the activity, then those of a showing dialog. */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("[dialog]\n");
			collect(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden view ends the walk of its whole subtree.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Draws the activity, and a showing dialog centred over it, into a PNG. */
	public static void screenshot(Activity activity, File png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Needs a laid-out decor view, because createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Twenty 16 ms frames let animations run for 320 ms, each drawn over the same canvas.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			// A 300x200 dialog on a 360x640 decor is drawn at 30, 220.
			canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
