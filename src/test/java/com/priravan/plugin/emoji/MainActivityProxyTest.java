/*
 * Robolectric tests that drive the emoji panel as a host would and check its tabs, pager,
 * indicator, insertion, deletion, escaping and cleanup. setUp passes this class to setParams as
 * the host main class, creates the panel, adds an EditText and looks up the pager and indicator.
 * Tests that type first call bind, because input is accepted only 500 ms after bindInputEditText.
 * The main looper is paused, so idle moves time forward explicitly, while cell and dots read the
 * built grids and the indicator state.
 */
package com.priravan.plugin.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.StateSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import unnamed.EmojiResources;
import unnamed.PageIndicator;

/**
 * What the plug-in does for its host, through {@link MainActivityProxy}, with this class as the
 * host's main class.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityProxyTest {

	public static boolean OUTPUT_LOG = true;
	public static String LOG_TAG = "App";

	/** A host main class with logging off and no tag. */
	public static class QuietHost {
		public static boolean OUTPUT_LOG = false;
		public static String LOG_TAG = null;
	}

	private Activity activity;
	private MainActivityProxy proxy;
	private EditText editText;
	private ViewPager pager;
	private PageIndicator indicator;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		proxy = new MainActivityProxy();
		proxy.setParams(null, MainActivityProxyTest.class);
		proxy.createMainView(activity);
		editText = new EditText(activity);
		activity.addContentView(editText, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Runs only what is already due, without moving time, before the view tree is searched.
		idle(0);
		pager = find(activity.getWindow().getDecorView(), ViewPager.class);
		indicator = find(activity.getWindow().getDecorView(), PageIndicator.class);
	}

	@After
	public void tearDown() {
		proxy.onDestroy();
	}

	@Test
	public void setParamsLogsUnderHostTagOnlyWhenEnabled() {
		// With this class as host (OUTPUT_LOG true, LOG_TAG "App"), messages are expected under
		// the host tag plus "_Emoji".
		assertTrue(messages("App_Emoji").contains("createMainView"));

		// After switching to QuietHost, the expected log is a single setParams entry at WARN under
		// the bare "Emoji" tag, and binding afterwards adds nothing.
		proxy.setParams(null, QuietHost.class);
		proxy.bindInputEditText(editText);
		idle(500);
		assertEquals("[setParams:Emoji,false]", messages("Emoji"));
		assertEquals(Log.WARN, ShadowLog.getLogsForTag("Emoji").get(0).type);
	}

	@Test
	public void createMainViewShowsEPanel() {
		assertTrue(activity.findViewById(R.id.emoji_e).isSelected());
		assertFalse(activity.findViewById(R.id.emoji_t).isSelected());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.emoji_a).getVisibility());
		// The E tab is expected to have 5 pages, the first a 7-column grid of 21 cells, that is 3
		// rows.
		assertEquals(5, pager.getAdapter().getCount());
		GridView firstPage = (GridView) pager.getChildAt(0);
		assertEquals(7, firstPage.getNumColumns());
		assertEquals(21, firstPage.getAdapter().getCount());
		assertEquals("o....", dots());
	}

	@Test
	public void tabsSwitchPagerAndResetIndicator() {
		// Starting from page 2 shows that switching tabs resets both the pager and the indicator
		// to the first page.
		pager.setCurrentItem(2);
		activity.findViewById(R.id.emoji_t).performClick();
		assertTrue(activity.findViewById(R.id.emoji_t).isSelected());
		assertFalse(activity.findViewById(R.id.emoji_e).isSelected());
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals("o.....", dots());

		// the tab already shown changes nothing
		pager.setCurrentItem(3);
		activity.findViewById(R.id.emoji_t).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertEquals("...o..", dots());

		activity.findViewById(R.id.emoji_e).performClick();
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals("o....", dots());
	}

	@Test
	public void swipeMovesIndicator() {
		pager.setCurrentItem(2);
		// Advancing 1000 ms lets the pager settle on page 2, and the indicator is expected to
		// follow.
		idle(1000);
		assertEquals("..o..", dots());
	}

	@Test
	public void bindInputEditTextWritesAfter500ms() {
		proxy.bindInputEditText(editText);
		// At 499 ms after binding a tap writes nothing, and one more millisecond reaches the 500
		// ms mark, after which the same tap inserts the code text.
		idle(499);
		cell(0).performClick();
		assertEquals("", editText.getText().toString());
		idle(1);
		cell(0).performClick();
		assertEquals("{:9_e000:}", editText.getText().toString());
	}

	@Test
	public void tappingEmojiInsertsAtCursorReplacingSelection() {
		bind();
		editText.setText("abc");
		// Selection 1..2 covers "b", so the inserted 10-character code replaces it. That puts the
		// cursor at 1 + 10 = 11 and an ImageSpan over 1..11.
		editText.setSelection(1, 2);
		cell(1).performClick();
		assertEquals("a{:9_e001:}c", editText.getText().toString());
		assertEquals(11, editText.getSelectionStart());
		ImageSpan[] spans = editText.getText().getSpans(0, 12, ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(1, editText.getText().getSpanStart(spans[0]));
		assertEquals(11, editText.getText().getSpanEnd(spans[0]));

		activity.findViewById(R.id.emoji_t).performClick();
		// Lets the pager build the T tab's grids so that cell can find them. Its first cell
		// inserts plain ":)" with no new span, so the span count stays 1.
		idle(0);
		cell(0).performClick();
		assertEquals("a{:9_e001:}:)c", editText.getText().toString());
		assertEquals(1, editText.getText().getSpans(0, 14, ImageSpan.class).length);
	}

	@Test
	public void lastPagesAreShortAndPairedWithLastIniEntries() {
		bind();
		// Cell 100 lies on the last E page. Pages 0-3 hold 4*21 = 84 cells, so page 4 holds
		// indexes 84-100, which is the 17 cells asserted below.
		pager.setCurrentItem(4);
		idle(1000);
		cell(100).performClick();
		assertEquals(17, ((GridView) cell(100).getParent()).getAdapter().getCount());
		Spanned text = editText.getText();
		assertEquals("{:9_e100:}", text.toString());
		ImageSpan span = text.getSpans(0, text.length(), ImageSpan.class)[0];
		// The span's drawable must come from the resource at the same index of
		// EmojiResources.emojiEIds.
		assertEquals(EmojiResources.emojiEIds[100], shadowOf(span.getDrawable()).getCreatedFromResId());

		activity.findViewById(R.id.emoji_t).performClick();
		// The last T page is expected to hold only 3 cells, with 52 among them, and that cell
		// inserts ";P" after the E code.
		pager.setCurrentItem(5);
		idle(1000);
		assertEquals(3, ((GridView) cell(52).getParent()).getAdapter().getCount());
		cell(52).performClick();
		assertEquals("{:9_e100:};P", editText.getText().toString());
	}

	@Test
	public void deleteRemovesSelectionOrWholeImageOrOneChar() {
		bind();
		// The span covers the 10-character code at 2..12. Deleting at 12 removes the whole code,
		// giving "abcd". The cursor is then at 2, so the next delete removes "b". Selection 1..3
		// removes "cd", and with the cursor at 0 nothing is removed.
		editText.setText(proxy.escapeAllEmoji("ab{:9_e000:}cd"));
		editText.setSelection(12);
		View delete = activity.findViewById(R.id.emoji_delete);
		delete.performClick();
		assertEquals("abcd", editText.getText().toString());
		delete.performClick();
		assertEquals("acd", editText.getText().toString());
		editText.setSelection(1, 3);
		delete.performClick();
		assertEquals("a", editText.getText().toString());
		editText.setSelection(0);
		delete.performClick();
		assertEquals("a", editText.getText().toString());
	}

	@Test
	public void longPressDeletesEvery110msUntilReleaseOrEmpty() {
		bind();
		editText.setText("abcdef");
		editText.setSelection(6);
		View delete = activity.findViewById(R.id.emoji_delete);
		// A long press deletes once at once and then every 110 ms. ACTION_UP or ACTION_CANCEL
		// stops the repeat, and so does emptying the text: "abc" is gone after the deletions at 0,
		// 110 and 220 ms, and the later "xy" is left untouched.
		delete.performLongClick();
		idle(0);
		assertEquals("abcde", editText.getText().toString());
		idle(110);
		assertEquals("abcd", editText.getText().toString());
		delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(1000);
		assertEquals("abcd", editText.getText().toString());
		delete.performLongClick();
		idle(0);
		delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		idle(1000);
		assertEquals("abc", editText.getText().toString());

		delete.performLongClick();
		idle(1000);
		assertEquals("", editText.getText().toString());
		editText.setText("xy");
		editText.setSelection(2);
		idle(1000);
		assertEquals("xy", editText.getText().toString());
	}

	@Test
	public void escapeAllEmojiCoversKnownECodesOnly() {
		// Only the known E code gets a span, at 3..13. The unknown code and the 8_ code stay plain
		// text.
		Spanned text = proxy.escapeAllEmoji("hi {:9_e005:}{:9_nope:}{:8_t00:}!");
		assertEquals("hi {:9_e005:}{:9_nope:}{:8_t00:}!", text.toString());
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(3, text.getSpanStart(spans[0]));
		assertEquals(13, text.getSpanEnd(spans[0]));
	}

	@Test
	public void serverTextIsTheCodeOfTheTEmoji() {
		// T emoji text maps to its code, while an E code has no such entry and yields null.
		assertEquals("{:8_t00:}", proxy.getServerTextByAndroidText(":)"));
		assertEquals("{:8_t52:}", proxy.getServerTextByAndroidText(";P"));
		assertNull(proxy.getServerTextByAndroidText("{:9_e000:}"));
	}

	@Test
	public void onDestroyReleasesDataAndDropsPagesAndPosts() {
		bind();
		editText.setText("abc");
		editText.setSelection(3);
		// A long-press repeat is started, and onDestroy is expected to cancel it: after the first
		// deletion, nothing more goes within the next second.
		activity.findViewById(R.id.emoji_delete).performLongClick();
		idle(0);
		proxy.onDestroy();
		idle(1000);
		assertEquals("ab", editText.getText().toString());
		assertTrue(proxy.getViews().isEmpty());
		// the data is loaded again from emoji.ini
		assertEquals("{:8_t00:}", proxy.getServerTextByAndroidText(":)"));
	}

	private void bind() {
		proxy.bindInputEditText(editText);
		idle(500);
	}

	/**
	 * Advances the paused main looper by the given time and runs every post that falls due within
	 * it.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String messages(String tag) {
		StringBuilder sb = new StringBuilder("[");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Joins every message logged under the tag, in order, as "[a, b]".
			sb.append(sb.length() > 1 ? ", " : "").append(item.msg);
		}
		return sb.append("]").toString();
	}

	/** The cell of the emoji at this index of the shown tab, on a page the pager holds. */
	private View cell(int index) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i);
			// The grid's item ids are expected to be tab-wide emoji indexes, so item 0's id is the
			// page's first index. Only grids the pager has built are searched.
			int first = (int) grid.getAdapter().getItemId(0);
			if (index >= first && index < first + grid.getAdapter().getCount()) {
				return grid.getChildAt(index - first);
			}
		}
		throw new AssertionError("no cell " + index);
	}

	/**
	 * Returns the first view of the given type found depth-first, or null.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Draws the indicator with a drawable that notes each dot: 'o' selected, '.' not. */
	private String dots() {
		final StringBuilder sb = new StringBuilder();
		// The recording drawable replaces the indicator's drawable for the rest of the test.
		// View.draw reaches onDraw, which sets each dot's state before drawing it, so the dots are
		// recorded in order.
		indicator.setIndicatorDrawable(new ColorDrawable() {
			@Override
			public void draw(Canvas canvas) {
				sb.append(StateSet.stateSetMatches(new int[] { android.R.attr.state_selected },
						getState()) ? 'o' : '.');
			}
		});
		indicator.draw(new Canvas());
		return sb.toString();
	}
}
