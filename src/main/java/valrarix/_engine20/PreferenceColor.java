/*
 * A settings preference that stores a color as a string and shows a swatch tinted with it. The
 * string is parsed by Color2.setFromString, with "1 1 1 1" as the fallback default.
 * onSetInitialValue loads or persists the value and calls updateColor, which parses it and tints
 * the swatch once it exists. onCreateView inflates the layout, tints the swatch, and registers for
 * preference changes so later writes to this key re-tint it.
 */
package valrarix._engine20;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PreferenceColor extends Preference implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private ImageView colorView = null;
	/**
	 * Holds the last parsed color, so a value set before the view exists is applied when
	 * onCreateView builds the swatch.
	 */
	private Color2 color = new Color2();
	private String defaultColor = "1 1 1 1";
	
	public PreferenceColor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public PreferenceColor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Parses even when no view exists yet; only the tint waits for colorView.
	 */
	private void updateColor(String value) {
		color.setFromString(value);
		if (colorView != null) {
			colorView.setColorFilter(color.toArgb(), PorterDuff.Mode.SRC_ATOP);
		}
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) layoutInflater.inflate(LayoutIds.preference_color, null);
		
		TextView title = (TextView) layout.findViewById(ResourceIds.title);
		TextView summary = (TextView) layout.findViewById(ResourceIds.summary);
		
		title.setText(getTitle());
		summary.setText(getSummary());
		
		colorView = (ImageView) layout.findViewById(ResourceIds.color_swatch);
		colorView.setColorFilter(color.toArgb(), PorterDuff.Mode.SRC_ATOP);
		
		getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		return layout;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// getString returns null when the attribute is absent or not a string, and the default
		// then falls back to "1 1 1 1".
		defaultColor = a.getString(index);
		if (defaultColor == null) {
			defaultColor = "1 1 1 1";
		}
		return this.defaultColor;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValueObject) {
		String value;
		if (restoreValue) {
			value = getPersistedString("1 1 1 1");
		} else {
			// When no value is restored, the default from onGetDefaultValue, a String, is written
			// to storage at once.
			value = (String) defaultValueObject;
			persistString(value);
		}
		updateColor(value);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		String myKey = getKey();
		// Reacts only to changes of this preference's own key; a removed value is read back as
		// defaultColor.
		if (key != null && key.contentEquals(myKey)) {
	        updateColor(sharedPreferences.getString(myKey, defaultColor));
		}
	}
	
}
