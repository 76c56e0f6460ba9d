package com.cyrinix.magazine.main;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.time.Duration;

/**
 * Test helper: starts the reader as the launcher does and tells what its screen shows.
 */
class Reader {
	static ActivityController<MagazineActivity> start() {
		ActivityController<MagazineActivity> reader = Robolectric.buildActivity(MagazineActivity.class).setup();
		idle();
		return reader;
	}
	
	/** Runs the main looper until the posted work, page flips included, is done. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
	
	static String text(MagazineActivity activity, int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}
	
	static boolean visible(MagazineActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
	
	/** A finger down at (fromX, y) and up at (toX, y) on the page; a tap when both are equal. */
	static void touch(MagazineActivity activity, float fromX, float toX, float y) {
		View page = activity.findViewById(R.id.main_view);
		long lNow = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, fromX, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 100, MotionEvent.ACTION_UP, toX, y, 0));
		idle();
	}
	
	/** The asset of the page whose colour the page view shows at its centre, or null. */
	static String drawnPage(MagazineActivity activity) throws Exception {
		View view = activity.findViewById(R.id.main_view);
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		int iColor = screen.getPixel(view.getWidth() / 2, view.getHeight() / 2);
		for(String sName : activity.getAssets().list("pages")) {
			try(InputStream in = activity.getAssets().open("pages/" + sName)) {
				Bitmap page = BitmapFactory.decodeStream(in);
				if(page.getPixel(page.getWidth() / 2, page.getHeight() / 2) == iColor)
					return "pages/" + sName;
			}
		}
		return null;
	}
}
