/*
 * Launches Main, advances the main looper in 10 ms real-time steps until a view shows 常用网址, and
 * only then prints and draws the decor view, so both capture the loaded main screen.
 */
package com.braberio.box;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host: Main launched with the launcher intent, as README says. Prints the
 * main screen's texts and draws it to target/main.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

	@Test
	public void start() throws Exception {
		Main main = Support.launch().get();
		Support.runUntil(() -> Support.find(main.getWindow().getDecorView(), "常用网址") != null);
		View screen = main.getWindow().getDecorView();
		System.out.println("Main shows: " + Support.texts(screen));
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream does not create the target directory; if it is missing, this throws.
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
