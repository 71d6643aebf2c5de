/*
 * Robolectric tests of WallpaperSettings, built afresh for every test and read through its
 * preference screen and the WallpaperPrefs file. Dialog preferences are opened by calling their
 * click listener, the latest dialog is taken from ShadowDialog, and buttons are pressed with the
 * main looper drained after, so the stored string can be checked at once. Swatch tints come from a
 * preference row view built with a throwaway ListView parent.
 */
package valrarix.paint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import valrarix._engine20.Color2;
import valrarix._engine20.ColorPickerDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final WallpaperSettings activity = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
	private final PreferenceScreen screen = activity.getPreferenceScreen();
	private final SharedPreferences prefs = activity.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);

	/**
	 * The listener must report the click as handled; the dialog it opened is the latest one
	 * Robolectric saw.
	 */
	private Dialog click(String key) {
		Preference preference = screen.findPreference(key);
		assertTrue(preference.getOnPreferenceClickListener().onPreferenceClick(preference));
		return ShadowDialog.getLatestDialog();
	}

	private static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		// AlertDialog delivers button clicks as a message on the main looper, so idling runs the
		// listener before the caller reads the file.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ImageView swatch(String key) {
		return screen.findPreference(key).getView(null, new ListView(activity)).findViewById(R.id.color_swatch);
	}

	private static void views(View view, Class<?> type, List<View> found) {
		if (type.isInstance(view)) found.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), type, found);
		}
	}

	private static List<View> views(Dialog dialog, Class<?> type) {
		List<View> found = new ArrayList<>();
		views(dialog.getWindow().getDecorView(), type, found);
		return found;
	}

	@Test
	public void listsTheElevenSettingsWithTitlesAndTintedSwatches() {
		String[] keys = { "pref_color1", "pref_color2", "pref_blend", "pref_bg", "pref_thickness", "pref_evaporation",
				"pref_brushsize", "pref_resolution", "pref_detail", "pref_auto", "pref_autodelay" };
		// Matching the count and finding each key means the screen holds exactly these eleven.
		assertEquals(keys.length, screen.getPreferenceCount());
		for (String key : keys) assertTrue(key, screen.findPreference(key).getTitle().length() > 0);
		assertEquals("Colour 1", screen.findPreference("pref_color1").getTitle());
		assertEquals("0.9 0.2 0.1 1", prefs.getString("pref_color1", null));
		// Colours are stored as space-separated RGBA floats; the tint 0xffe53319 is 0.9, 0.2, 0.1
		// times 255 with fractions dropped, so 229.5 shows as 0xe5 and 25.5 as 0x19.
		assertEquals(new PorterDuffColorFilter(0xffe53319, PorterDuff.Mode.SRC_ATOP), swatch("pref_color1").getColorFilter());
		assertEquals(new PorterDuffColorFilter(0xff1966e5, PorterDuff.Mode.SRC_ATOP), swatch("pref_color2").getColorFilter());
	}

	@Test
	public void aColourDialogStoresTheChosenColourOnOkOnly() {
		ImageView swatch = swatch("pref_color2");
		Dialog dialog = click("pref_color2");
		assertTrue(dialog instanceof ColorPickerDialog);
		assertEquals("Colour 2", shadowOf(dialog).getTitle());
		List<View> sliders = views(dialog, SeekBar.class);
		assertEquals(3, sliders.size());
		// Sliders are red, green, blue on 0..255: colour 2's red 0.1 starts at 25, its blue 0.9 at
		// 229.
		assertEquals(25, ((SeekBar) sliders.get(0)).getProgress());
		assertEquals(229, ((SeekBar) sliders.get(2)).getProgress());

		((SeekBar) sliders.get(0)).setProgress(255);
		// Cancel keeps the stored string although a slider moved; the reopened dialog starts from
		// it again.
		press(dialog, Dialog.BUTTON_NEGATIVE);
		assertEquals("0.1 0.4 0.9 1", prefs.getString("pref_color2", null));

		dialog = click("pref_color2");
		((SeekBar) views(dialog, SeekBar.class).get(0)).setProgress(255);
		press(dialog, Dialog.BUTTON_POSITIVE);
		// OK writes all four channels as Java float text, 255 / 255 = 1.0, 102 / 255 = 0.4, 229 /
		// 255 = 0.8980392 and alpha 1.0, and retints the swatch fetched before the dialog opened.
		assertEquals("1.0 0.4 0.8980392 1.0", prefs.getString("pref_color2", null));
		Color2 stored = new Color2();
		stored.setFromString(prefs.getString("pref_color2", null));
		assertEquals(new PorterDuffColorFilter(stored.toArgb(), PorterDuff.Mode.SRC_ATOP), swatch.getColorFilter());
		assertEquals(255, Color.red(stored.toArgb()));
	}

	@Test
	public void aRangeDialogStoresTheValueWithinItsBounds() {
		AlertDialog dialog = (AlertDialog) click("pref_autodelay");
		assertEquals("Auto paint delay", shadowOf(dialog).getTitle());
		SeekBar slider = (SeekBar) views(dialog, SeekBar.class).get(0);
		// The delay runs 1..60 s on progress 0..59, so the default 10 sits at 9; labels show the
		// value and both ends, and progress 59 shows and stores 60.
		assertEquals(59, slider.getMax());
		assertEquals(9, slider.getProgress());
		List<String> texts = new ArrayList<>();
		for (View text : views(dialog, TextView.class)) texts.add(((TextView) text).getText().toString());
		assertTrue(texts.toString(), texts.contains("10") && texts.contains("1 s") && texts.contains("60 s"));

		slider.setProgress(59);
		assertTrue(texts.toString(), views(dialog, TextView.class).stream().anyMatch(t -> "60".equals(((TextView) t).getText().toString())));
		press(dialog, Dialog.BUTTON_POSITIVE);
		assertEquals("60", prefs.getString("pref_autodelay", null));

		dialog = (AlertDialog) click("pref_thickness");
		slider = (SeekBar) views(dialog, SeekBar.class).get(0);
		// Thickness runs 0..10 with progress equal to the value, default 4; the minimum 0 is
		// stored and reopens at 0.
		assertEquals(10, slider.getMax());
		assertEquals(4, slider.getProgress());
		slider.setProgress(0);
		press(dialog, Dialog.BUTTON_POSITIVE);
		assertEquals("0", prefs.getString("pref_thickness", null));
		assertEquals(0, ((SeekBar) views(click("pref_thickness"), SeekBar.class).get(0)).getProgress());
	}

	@Test
	public void listsStoreOneOfTheirValues() {
		ListPreference blend = (ListPreference) screen.findPreference("pref_blend");
		assertEquals("mix_add", prefs.getString("pref_blend", null));
		// setValueIndex persists at once, so the file holds the second entry value without a
		// dialog.
		blend.setValueIndex(1);
		assertEquals("mix_sub", prefs.getString("pref_blend", null));
		// Each row is a key followed by its entry values in order.
		String[][] lists = { { "pref_bg", "canvas", "slate" }, { "pref_detail", "fluid", "fluid_simple" }, { "pref_auto", "none", "splat_slow", "splat_fast" } };
		for (String[] list : lists) {
			ListPreference preference = (ListPreference) screen.findPreference(list[0]);
			assertEquals(list.length - 1, preference.getEntryValues().length);
			for (int i = 1; i < list.length; i++) assertEquals(list[i], preference.getEntryValues()[i - 1]);
		}
	}
}
