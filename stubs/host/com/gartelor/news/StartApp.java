// The start command's runner (run by `mvn -B test -Dtest=StartApp`, not a test): the phone (Host)
// boots, starts the app from its launcher, follows each screen that opens and prints its class and
// texts, and saves a picture of the last screen to target/start-screen.png.
package com.gartelor.news;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host.boot();
		Host.print = true;
		Activity last = Host.startApp();
		Host.show(last);
		View root = last.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture of the last screen: target/start-screen.png");
	}
}
