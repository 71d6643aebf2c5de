/*
 * Robolectric tests of two plain screens: each builds the activity, gathers the text of every
 * TextView under its content view, then clicks its only button and reads the Intent it starts. The
 * how-to screen opens the live-wallpaper chooser at this package's WallpaperService; the upsell
 * screen opens the store page.
 */
package valrarix.paint;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Depth-first, in layout order; Buttons are collected too, since Button extends TextView.
	 */
	private static void texts(View view, List<TextView> found) {
		if (view instanceof TextView) found.add((TextView) view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), found);
		}
	}

	private static String shown(Activity activity) {
		List<TextView> found = new ArrayList<>();
		texts(activity.findViewById(android.R.id.content), found);
		StringBuilder text = new StringBuilder();
		for (TextView view : found) text.append(view.getText()).append('\n');
		return text.toString();
	}

	/**
	 * Fails unless exactly one Button exists; returns what Robolectric recorded as started, null
	 * if nothing was.
	 */
	private static Intent clickOnlyButton(Activity activity) {
		List<TextView> found = new ArrayList<>();
		texts(activity.findViewById(android.R.id.content), found);
		found.removeIf(view -> !(view instanceof Button));
		assertEquals(1, found.size());
		found.get(0).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void howToNamesThePaidAppAndOpensTheChooserAtThisWallpaper() {
		Activity activity = Robolectric.buildActivity(HowToActivity.class).setup().get();
		// The shown text is the failure message, so a miss prints the whole screen; the free app's
		// name must not appear anywhere.
		assertTrue(shown(activity), shown(activity).contains(activity.getString(R.string.app_name_paid)));
		assertFalse(shown(activity).contains(activity.getString(R.string.app_name)));

		Intent intent = clickOnlyButton(activity);
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		assertEquals(new ComponentName("valrarix.paint", "valrarix.paint.WallpaperService"),
				intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}

	@Test
	public void upsellShowsItsSixTextsAndOpensTheStorePage() {
		Activity activity = Robolectric.buildActivity(UpsellActivity.class).setup().get();
		int[] texts = { R.string.upsell_text1, R.string.upsell_text2, R.string.upsell_text3, R.string.upsell_text4, R.string.upsell_text5, R.string.upsell_text6 };
		for (int text : texts) assertTrue(shown(activity).contains(activity.getString(text)));

		Intent intent = clickOnlyButton(activity);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("market://details?id=valrarix.paint"), intent.getData());
	}
}
