/*
 * A runnable demo that loads the plug-in into a Robolectric Activity the way a host would, then
 * prints which tabs the emoji panel shows and how many pages its pager holds. The class passes
 * itself to setParams, so its public static OUTPUT_LOG and LOG_TAG fields play the same host role
 * that MainActivityProxyTest ties to the logging switch and tag.
 */
package com.priravan.plugin.emoji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Plays the host app's part: its main class, its activity and its input field. Start it with
 * {@code mvn -q test -Dtest=HostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	public static boolean OUTPUT_LOG = true;
	public static String LOG_TAG = "HostExample";

	@Test
	public void loadPlugin() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MainActivityProxy proxy = new MainActivityProxy();
		proxy.setParams(null, HostExample.class);
		proxy.createMainView(activity);
		EditText editText = new EditText(activity);
		activity.addContentView(editText, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		proxy.bindInputEditText(editText);
		// Input is accepted only 500 ms after bindInputEditText, as MainActivityProxyTest checks,
		// so the paused main looper is advanced 600 ms before the panel is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		StringBuilder tabs = new StringBuilder();
		// Each tab is reported with hidden and selected markers. The delete button is then
		// appended by name only.
		for (int id : new int[] { R.id.emoji_e, R.id.emoji_t, R.id.emoji_a }) {
			View tab = activity.findViewById(id);
			tabs.append(activity.getResources().getResourceEntryName(id))
					.append(tab.getVisibility() == View.VISIBLE ? "" : " (hidden)")
					.append(tab.isSelected() ? " (selected)" : "").append(", ");
		}
		// The pager is found by type, with a depth-first walk from the decor view.
		ViewPager pager = findPager(activity.getWindow().getDecorView());
		tabs.append("delete; ").append(pager.getAdapter().getCount()).append(" pages");
		// onDestroy runs before printing, so no pending posts outlive the demo.
		proxy.onDestroy();
		System.out.println("Emoji panel shows tabs " + tabs);
	}

	/**
	 * Returns the first ViewPager found depth-first, or null when the tree holds none.
	 */
	private static ViewPager findPager(View view) {
		if (view instanceof ViewPager) {
			return (ViewPager) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ViewPager pager = findPager(group.getChildAt(i));
				if (pager != null) {
					return pager;
				}
			}
		}
		return null;
	}
}
