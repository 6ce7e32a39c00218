package com.lorlato.autorepeat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The start: runs the app under Robolectric, its host. The default test run skips it; run it with
 * mvn -q test -Dtest=Start [-Dstorage=DIR] [-Dopen=FILE|http://URL] [-Dms=MILLIS].
 * storage: DIR's contents are copied onto the external storage first. open: PlayControllerActivity
 * opens it through the manifest's VIEW filter; without it the launcher activity starts. ms: how long
 * it runs before the screen's texts are printed and start.png is written into the build folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String storage = System.getProperty("storage");
		if (storage != null) {
			Path from = new File(storage).toPath();
			Path to = Environment.getExternalStorageDirectory().toPath();
			try (Stream<Path> paths = Files.walk(from)) {
				for (Path path : (Iterable<Path>) paths::iterator) {
					Path target = to.resolve(from.relativize(path).toString());
					if (Files.isDirectory(path)) {
						Files.createDirectories(target);
					} else {
						Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
		Host.setUp();
		String open = System.getProperty("open");
		Intent intent;
		if (open == null) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(Host.app().getPackageName());
		} else {
			Uri uri = open.startsWith("http://") ? Uri.parse(open) : Uri.fromFile(new File(open));
			intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/*");
		}
		Activity activity = Host.launch(intent);
		Host.run(Long.getLong("ms", 3000));
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		System.out.print(Host.texts(activity));
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
		File png = new File(System.getProperty("buildDir", "target"), "start.png");
		Host.screenshot(activity, png);
		System.out.println("screenshot: " + png);
	}
}
