/*
 * The wallpaper's settings screen. It stores preferences in the "WallpaperPrefs" file that
 * SplatRenderer listens to, inflates the settings layout, and attaches a picker listener to each
 * custom preference. There are two colour pickers and five range pickers, covering thickness,
 * evaporation, brush size, auto delay and resolution. The renderer reads these keys with getString
 * and parses them as numbers, so every stored value must be a numeric string.
 */
package valrarix.paint;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;

import valrarix._engine20.BaseWallpaperSettingsActivity;
import valrarix._engine20.ColorPickerClickListener;
import valrarix._engine20.RangePickerClickListener;

public class WallpaperSettings extends BaseWallpaperSettingsActivity {
	private ColorPickerClickListener color1Listener;
	private ColorPickerClickListener color2Listener;
	private RangePickerClickListener  thicknessListener;
	private RangePickerClickListener  evaporationListener;
	private RangePickerClickListener  brushSizeListener;
	private RangePickerClickListener  autoDelayListener;
	private RangePickerClickListener  resolutionListener;
    
	@Override
	protected final SharedPreferences getWallpaperPreferences() {
		return getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This is set before inflating so the inflated preferences read and write WallpaperPrefs
		// instead of the default file.
		getPreferenceManager().setSharedPreferencesName("WallpaperPrefs");
		addPreferencesFromResource(R.xml.settings);

		Resources res = getResources();
		
		// findPreference returns null for a key that is missing from the layout, so every key used
		// here must exist in the settings XML.
		Preference color1Preference = getPreferenceScreen().findPreference("pref_color1");
		color1Listener = new ColorPickerClickListener(this, res.getString(R.string.pref_color1_default), res.getString(R.string.pref_color1));
		color1Preference.setOnPreferenceClickListener(color1Listener);

		Preference color2Preference = getPreferenceScreen().findPreference("pref_color2");
		color2Listener = new ColorPickerClickListener(this, res.getString(R.string.pref_color2_default), res.getString(R.string.pref_color2));
		color2Preference.setOnPreferenceClickListener(color2Listener);
		
		Preference thicknessPreference = getPreferenceScreen().findPreference("pref_thickness");
		// Thickness bounds are fixed at 0 and 10 to match SplatRenderer's division by 10. The
		// other ranges read their bounds from resources.
		thicknessListener = new RangePickerClickListener(this, 
				res.getString(R.string.pref_thickness),
				res.getString(R.string.pref_thickness_default), 0, 10,
				res.getString(R.string.pref_thickness_0),
				res.getString(R.string.pref_thickness_1));
		thicknessPreference.setOnPreferenceClickListener(thicknessListener);
		
		Preference evaporationPreference = getPreferenceScreen().findPreference("pref_evaporation");
		evaporationListener = new RangePickerClickListener(this, 
				res.getString(R.string.pref_evaporation),
				res.getString(R.string.pref_evaporation_default), 
				Integer.parseInt(res.getString(R.string.pref_evaporation_min)),
				Integer.parseInt(res.getString(R.string.pref_evaporation_max)),
				res.getString(R.string.pref_evaporation_min_desc),
				res.getString(R.string.pref_evaporation_max_desc));
		evaporationPreference.setOnPreferenceClickListener(evaporationListener);
		
		Preference brushSizePreference = getPreferenceScreen().findPreference("pref_brushsize");
		// pref_brushsize_max is also the renderer's divisor, so the top of this range gives a
		// brush size of 0.4.
		brushSizeListener = new RangePickerClickListener(this, 
				res.getString(R.string.pref_brushsize),
				res.getString(R.string.pref_brushsize_default), 
				Integer.parseInt(res.getString(R.string.pref_brushsize_min)),
				Integer.parseInt(res.getString(R.string.pref_brushsize_max)),
				res.getString(R.string.pref_brushsize_min_desc),
				res.getString(R.string.pref_brushsize_max_desc));
		brushSizePreference.setOnPreferenceClickListener(brushSizeListener);
		
		Preference autoDelayPreference = getPreferenceScreen().findPreference("pref_autodelay");
		// The renderer multiplies this value by 1000, so the range is in seconds.
		autoDelayListener = new RangePickerClickListener(this, 
				res.getString(R.string.pref_autodelay),
				res.getString(R.string.pref_autodelay_default), 
				Integer.parseInt(res.getString(R.string.pref_autodelay_min)),
				Integer.parseInt(res.getString(R.string.pref_autodelay_max)),
				res.getString(R.string.pref_autodelay_0),
				res.getString(R.string.pref_autodelay_1));
		autoDelayPreference.setOnPreferenceClickListener(autoDelayListener);
		
		Preference resolutionPreference = getPreferenceScreen().findPreference("pref_resolution");
		// pref_resolution_max is the renderer's divisor for resolutionScale, so the top setting
		// gives buffers the size of the shorter screen side.
		resolutionListener = new RangePickerClickListener(this, 
				res.getString(R.string.pref_resolution),
				res.getString(R.string.pref_resolution_default), 
				Integer.parseInt(res.getString(R.string.pref_resolution_min)),
				Integer.parseInt(res.getString(R.string.pref_resolution_max)),
				res.getString(R.string.pref_resolution_0),
				res.getString(R.string.pref_resolution_1));
		resolutionPreference.setOnPreferenceClickListener(resolutionListener);
	}

	/**
	 * Both remaining lifecycle overrides only call the base class.
	 */
	@Override
    protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
