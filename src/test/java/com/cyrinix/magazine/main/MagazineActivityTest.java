/*
 * Drives the reader end to end under Robolectric. Each test starts a fresh MagazineActivity and
 * acts on it through clicks, touches and dialogs on the four-page sample. Settings are committed
 * as soon as they are set, so a second start within a test shows what the first one left.
 * Reader.idle runs posted work such as the flip animation before each check, and the page shown is
 * identified by the colour at the view's centre.
 */
package com.cyrinix.magazine.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Gallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader's jobs, each through MagazineActivity as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagazineActivityTest {
	@Before
	public void playSounds() {
		// Gives every sound a one-minute duration, so page audio and the flip sound have media
		// info and keep playing through idle periods.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}
	
	@Test
	public void startShowsTheSavedPage() throws Exception {
		MagazineActivity activity = Reader.start().get();
		assertEquals("1 / 4", Reader.text(activity, R.id.text_index));
		assertEquals("pages/1.png", Reader.drawnPage(activity));
		Gallery thumbs = activity.findViewById(R.id.thumb_view);
		assertEquals(4, thumbs.getAdapter().getCount());
		assertTrue(thumbs.getHeight() > 0);
		assertTrue(Reader.visible(activity, R.id.thumb_view) && Reader.visible(activity, R.id.btn_search));
		
		activity.findViewById(R.id.btn_next).performClick();
		// The page index is saved only when the flip ends, so idle first; the next start then
		// opens on page 2.
		Reader.idle();
		MagazineActivity again = Reader.start().get();
		assertEquals("2 / 4", Reader.text(again, R.id.text_index));
		assertEquals("pages/2.png", Reader.drawnPage(again));
	}
	
	@Test
	public void backAndNextTurnOnePageAndStopAtTheEnds() throws Exception {
		MagazineActivity activity = Reader.start().get();
		assertFalse(activity.findViewById(R.id.btn_back).isEnabled());
		activity.findViewById(R.id.btn_next).performClick();
		// A click while the flip runs is dropped.
		activity.findViewById(R.id.btn_next).performClick();
		Reader.idle();
		assertEquals("2 / 4", Reader.text(activity, R.id.text_index));
		assertEquals("pages/2.png", Reader.drawnPage(activity));
		activity.findViewById(R.id.btn_back).performClick();
		Reader.idle();
		assertEquals("1 / 4", Reader.text(activity, R.id.text_index));
		// Three more flips from page 1 reach the last page, where next becomes disabled.
		for(int i=0; i<3; i++) {
			activity.findViewById(R.id.btn_next).performClick();
			Reader.idle();
		}
		assertEquals("4 / 4", Reader.text(activity, R.id.text_index));
		assertFalse(activity.findViewById(R.id.btn_next).isEnabled());
		assertTrue(activity.findViewById(R.id.btn_back).isEnabled());
	}
	
	@Test
	public void swipesTurnPagesAndSayWhenNoneIsLeft() {
		MagazineActivity activity = Reader.start().get();
		// A 200-pixel leftward drag is taken as a swipe, being more than an eighth of the view's
		// width, and it turns to the next page.
		Reader.touch(activity, 250, 50, 300);
		assertEquals("2 / 4", Reader.text(activity, R.id.text_index));
		Reader.touch(activity, 50, 250, 300);
		assertEquals("1 / 4", Reader.text(activity, R.id.text_index));
		// On the first page a rightward swipe targets index -1, which autoFlipBy rejects, showing
		// the first-page toast instead.
		Reader.touch(activity, 50, 250, 300);
		assertEquals("1 / 4", Reader.text(activity, R.id.text_index));
		assertEquals(activity.getString(R.string.first_page), ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void tapOffALinkTogglesTheToolbarForTheNextStartToo() {
		MagazineActivity activity = Reader.start().get();
		// Equal start and end points make a tap. At y 300 there is no link, so the toolbar hides
		// and the saved flag carries over to the next start.
		Reader.touch(activity, 160, 160, 300);
		assertFalse(Reader.visible(activity, R.id.btn_back) || Reader.visible(activity, R.id.btn_mute));
		MagazineActivity again = Reader.start().get();
		assertFalse(Reader.visible(again, R.id.thumb_view));
		Reader.touch(again, 160, 160, 300);
		assertTrue(Reader.visible(again, R.id.btn_back) && Reader.visible(again, R.id.btn_mute));
	}
	
	@Test
	public void tapOnALinkOpensItsAddress() {
		MagazineActivity activity = Reader.start().get();
		// At y 80 the tap, scaled back to image pixels, falls inside the first page's link
		// rectangle, so its address opens and the toolbar stays shown.
		Reader.touch(activity, 160, 160, 80);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://example.com/"), intent.getData());
		assertTrue(Reader.visible(activity, R.id.btn_back));
	}
	
	@Test
	public void thumbnailTapTurnsToItsPage() throws Exception {
		MagazineActivity activity = Reader.start().get();
		Gallery thumbs = activity.findViewById(R.id.thumb_view);
		// Position 2 is the third page.
		thumbs.performItemClick(null, 2, 2);
		Reader.idle();
		assertEquals("3 / 4", Reader.text(activity, R.id.text_index));
		assertEquals("pages/3.png", Reader.drawnPage(activity));
	}
	
	@Test
	public void pageNumberDialogTurnsToAPageInRangeOnly() {
		MagazineActivity activity = Reader.start().get();
		// Only the first input, "3", turns the page. Zero, five, a word and an empty field are
		// each refused, so the index stays at 3 / 4.
		String[] inputs = {"3", "0", "5", "abc", ""};
		for(String sInput : inputs) {
			activity.findViewById(R.id.text_index).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText)shadowOf(dialog).getView()).setText(sInput);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Reader.idle();
			assertEquals("3 / 4", Reader.text(activity, R.id.text_index));
		}
	}
	
	@Test
	public void withoutACardTheSampleContentOpensAsUsual() {
		// The sample's pages are asset names, so the reader needs no card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		MagazineActivity activity = Reader.start().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("1 / 4", Reader.text(activity, R.id.text_index));
	}
}
