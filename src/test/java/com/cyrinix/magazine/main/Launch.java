package com.cyrinix.magazine.main;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command (mvn -B test -Dtest=Launch): starts the reader under Robolectric, its host
 * here, as the launcher does, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		// The host's media: every sound plays for a minute.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		MagazineActivity activity = Reader.start().get();
		System.out.println("Page index: " + Reader.text(activity, R.id.text_index));
		System.out.println("Page drawn: " + Reader.drawnPage(activity));
		int[] ids = {R.id.btn_background, R.id.btn_mute, R.id.btn_replay_audio, R.id.btn_search,
			R.id.thumb_view, R.id.btn_back, R.id.btn_next, R.id.text_index};
		StringBuilder shown = new StringBuilder();
		for(int id : ids) {
			View view = activity.findViewById(id);
			if(view.getVisibility() == View.VISIBLE) {
				shown.append(' ').append(activity.getResources().getResourceEntryName(id))
					.append(view.isEnabled() ? "" : "(disabled)");
			}
		}
		System.out.println("Controls shown:" + shown);
		System.out.println("Thumbnails: " + ((android.widget.Gallery)activity.findViewById(R.id.thumb_view)).getAdapter().getCount());
	}
}
