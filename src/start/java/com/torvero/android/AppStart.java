package com.torvero.android;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.torvero.android.homefragment.WebIndexFragment;
import com.torvero.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not one of the tests): runs the app in its host, Robolectric, as Android starts it,
 * with the stand-in API server running. `mvn -B -Pstart test` runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		ApiServer.start(80);
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(app, launcher.activityInfo.name);
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("Launched " + activity.getClass().getName() + ", resumed: " + (activity.getWindow().getDecorView().getWindowToken() != null));

		for (int id : new int[] { R.id.btnHome, R.id.btnQiang, R.id.btnCall, R.id.btnCart, R.id.btnMe }) {
			Button b = (Button) activity.findViewById(id);
			if (b.isSelected())
				System.out.println("Selected tab: " + b.getText());
		}
		for (Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments())
			if (f instanceof WebIndexFragment)
				System.out.println("Index page loads: " + shadowOf(Views.find(f.getView(), WebView.class)).getLastLoadedUrl());

		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window saved as " + png.getAbsolutePath());
	}

}
