/*
 * Checks page audio through the activity as the app starts it. It records every MediaPlayer the
 * shadow creates and later asks which of them are in the started state. Every source reports a
 * one-minute duration, so nothing finishes during idle periods. Asset descriptors become data
 * sources keyed by their offset, so the page sounds can be told apart from each other and from the
 * flip sound's raw resource.
 */
package com.cyrinix.magazine.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Page audio, the sound switch and replay, through MagazineActivity as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	/**
	 * Holds every player created during a test, including ones no longer playing; playing()
	 * filters them by state.
	 */
	private final List<MediaPlayer> __players = new ArrayList<MediaPlayer>();
	
	@Before
	public void recordPlayers() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> __players.add(player));
		// An asset's place in the package tells it apart.
		DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
	}
	
	/** What plays now: the page assets, or the flip sound's resource id. */
	private List<Object> playing(MagazineActivity activity) throws Exception {
		List<Object> sounds = new ArrayList<Object>();
		for(MediaPlayer player : __players) {
			ShadowMediaPlayer shadow = shadowOf(player);
			if(shadow.getState() != ShadowMediaPlayer.State.STARTED)
				continue;
			if(shadow.getSourceResId() != 0) {
				sounds.add(shadow.getSourceResId());
				continue;
			}
			for(String sAsset : new String[] {"audio/1.wav", "audio/3.wav"}) {
				try(AssetFileDescriptor afd = activity.getAssets().openFd(sAsset)) {
					// Builds the expected source from the asset's own descriptor, offset and
					// length, keyed the same way as the transform above, and compares it with the
					// player's source.
					if(shadow.getDataSource().equals(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength())))
						sounds.add(sAsset);
				}
			}
		}
		return sounds;
	}
	
	private static int shownImage(MagazineActivity activity, int id) {
		// Tells which drawable resource the button's ImageView was created from, so the mute and
		// unmute images can be told apart.
		return shadowOf(((ImageView)activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
	
	@Test
	public void eachPagePlaysItsAudioAndReplayNeedsSome() throws Exception {
		MagazineActivity activity = Reader.start().get();
		assertEquals(Arrays.asList("audio/1.wav"), playing(activity));
		assertTrue(activity.findViewById(R.id.btn_replay_audio).isEnabled());
		activity.findViewById(R.id.btn_next).performClick();
		assertTrue(playing(activity).contains(R.raw.flipsound));
		// Idle runs the flip to its end, and only then does the page change. That is why the flip
		// sound was checked before this call.
		Reader.idle();
		assertFalse(playing(activity).contains("audio/1.wav"));
		assertFalse(activity.findViewById(R.id.btn_replay_audio).isEnabled());
		activity.findViewById(R.id.btn_next).performClick();
		Reader.idle();
		assertTrue(playing(activity).contains("audio/3.wav"));
		
		// Leaves only the players that the replay creates, so the exact-list check below ignores
		// earlier ones.
		__players.clear();
		activity.findViewById(R.id.btn_replay_audio).performClick();
		assertEquals(Arrays.asList("audio/3.wav"), playing(activity));
	}
	
	@Test
	public void soundButtonSwitchesSoundForTheNextStartToo() throws Exception {
		MagazineActivity activity = Reader.start().get();
		activity.findViewById(R.id.btn_mute).performClick();
		assertTrue(playing(activity).isEmpty());
		assertEquals(R.drawable.mute, shownImage(activity, R.id.btn_mute));
		assertFalse(activity.findViewById(R.id.btn_replay_audio).isEnabled());
		activity.findViewById(R.id.btn_next).performClick();
		Reader.idle();
		assertTrue(playing(activity).isEmpty());
		
		// A second start reads the saved sound switch, so it opens muted.
		MagazineActivity again = Reader.start().get();
		assertEquals(R.drawable.mute, shownImage(again, R.id.btn_mute));
		again.findViewById(R.id.btn_mute).performClick();
		assertEquals(R.drawable.unmute, shownImage(again, R.id.btn_mute));
		again.findViewById(R.id.btn_back).performClick();
		Reader.idle();
		assertTrue(playing(again).contains("audio/1.wav"));
	}
	
	@Test
	public void leavingTheScreenStopsTheAudio() throws Exception {
		ActivityController<MagazineActivity> reader = Reader.start();
		assertFalse(playing(reader.get()).isEmpty());
		// Only pause and stop are driven here; the check is that no recorded player is still
		// started.
		reader.pause().stop();
		assertTrue(playing(reader.get()).isEmpty());
	}
}
