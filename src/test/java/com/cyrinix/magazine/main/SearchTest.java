/*
 * Exercises the search screen that the reader opens from its search button. The captured intent
 * builds a SearchActivity, queries are typed and submitted, and the result list is checked.
 * Choosing a result sends RESULT_OK back; the reader receives it while stopped and shows the
 * chosen page on resuming. A later search screen opens with the last query and its results.
 */
package com.cyrinix.magazine.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The search screen, opened from the reader's search button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
	private static SearchActivity open(MagazineActivity reader) {
		reader.findViewById(R.id.btn_search).performClick();
		// Robolectric records the request instead of launching it, so the search screen is built
		// by hand from the same intent.
		Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		Reader.idle();
		return search;
	}
	
	private static ListView search(SearchActivity search, String query) {
		((EditText)search.findViewById(R.id.text_search)).setText(query);
		search.findViewById(R.id.btn_search).performClick();
		return search.findViewById(R.id.result_content);
	}
	
	@Before
	public void playSounds() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}
	
	@Test
	public void aQueryListsItsPagesAndTheChosenOneShows() throws Exception {
		ActivityController<MagazineActivity> reader = Reader.start();
		assertTrue(reader.get().findViewById(R.id.btn_search).isEnabled());
		SearchActivity search = open(reader.get());
		
		// Matching ignores case, and two sample pages mention the harbour.
		assertEquals(2, search(search, "HARBOUR").getAdapter().getCount());
		assertEquals(2, search(search, "  ").getAdapter().getCount());
		assertEquals(0, search(search, "nowhere").getAdapter().getCount());
		ListView results = search(search, "Harbour");
		// The list is measured and laid out by hand so that its rows exist as children to read.
		results.measure(0, 0);
		results.layout(0, 0, 320, 400);
		// Child 1 is the second match, and its title numbers the page from 1, so it shows page 3.
		TextView title = results.getChildAt(1).findViewById(R.id.item_title);
		TextView text = results.getChildAt(1).findViewById(R.id.item_text);
		assertEquals("Page 3", title.getText().toString());
		assertEquals("Fishing boats return to the harbour by noon.", text.getText().toString());
		
		results.performItemClick(results.getChildAt(1), 1, 1);
		ShadowActivity shadow = shadowOf(search);
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The reader is stopped before the result arrives and restarted after it, as happens when
		// the search screen covers it.
		reader.pause().stop();
		shadowOf(reader.get()).receiveResult(search.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		reader.restart().start().resume();
		Reader.idle();
		assertEquals("3 / 4", Reader.text(reader.get(), R.id.text_index));
		assertEquals("pages/3.png", Reader.drawnPage(reader.get()));
		
		SearchActivity again = open(reader.get());
		// The query was saved when it was searched, so the new screen restores it and lists its
		// results again.
		assertEquals("Harbour", ((EditText)again.findViewById(R.id.text_search)).getText().toString());
		assertEquals(2, ((ListView)again.findViewById(R.id.result_content)).getAdapter().getCount());
	}
	
	@Test
	public void cancelGoesBackUnchanged() {
		MagazineActivity reader = Reader.start().get();
		SearchActivity search = open(reader);
		search.findViewById(R.id.btn_cancel_search).performClick();
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
	}
}
