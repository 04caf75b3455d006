/*
 * Command-line entry that runs the nested Robolectric test through JUnitCore, prints each
 * failure's trace, and exits with status 0 on success or 1 otherwise, so a calling script can
 * check the result.
 */
package com.ixlador.Lyra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlador.Lyra.ui.MainActivity;
import com.ixlador.Lyra.ui.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app the way its host does. The stand-in server is started on
 * 127.0.0.1 and the settings point at it; Robolectric launches SplashActivity, which goes on to
 * MainActivity; once the lists have loaded, the showing screen is printed with its visible texts
 * and saved as target/screen.png.
 */
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * NATIVE graphics mode makes Robolectric render real pixels, so the saved bitmap holds the
	 * drawn screen.
	 */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Run {

		@Test
		public void start() throws Exception {
			TestServer.start();
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			// Runs main-looper tasks due within the next second, giving delayed work posted by the
			// splash screen time to start its next activity.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			// Robolectric records started activities instead of launching them, so the recorded
			// intent is used to build MainActivity.
			Intent next = shadowOf(splash).getNextStartedActivity();
			Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			ListView exclusive = (ListView) main.findViewById(R.id.lv_exclusive);
			ListView discovered = (ListView) main.findViewById(R.id.lv_discovered);
			// header + footer rows, then the activities
			TestServer.waitFor(() -> exclusive.getCount() > 3 && discovered.getCount() > 2);
			View root = main.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			collect(root, texts);
			System.out.println("showing: " + main.getClass().getSimpleName()
					+ " (splash finished: " + splash.isFinishing() + ")");
			System.out.println("texts:" + texts);
			// The laid-out size of the decor view sets the bitmap size, and drawing the root
			// renders the whole window.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/screen.png");
			// FileOutputStream creates no directories, so target must already exist.
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + file.getAbsolutePath());
		}

		private static void collect(View view, StringBuilder texts) {
			// isShown is false when the view or any ancestor is not visible, so hidden subtrees
			// are skipped whole.
			if (!view.isShown()) {
				return;
			}
			// Empty texts are skipped; buttons and edit fields are TextViews too, so their text is
			// collected as well.
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				texts.append("\n  ").append(((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					collect(group.getChildAt(i), texts);
				}
			}
		}
	}
}
