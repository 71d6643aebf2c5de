package valrarix._engine20;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Takes the colour chosen in a ColorPickerDialog and stores it under its key as a Color2 string
 * ("r g b a", each 0..1).
 */
public final class ColorPickerSettings {
	final Activity activity;
	final SharedPreferences colorTarget;

	public ColorPickerSettings(Activity activity, SharedPreferences colorTarget) {
		this.activity = activity;
		this.colorTarget = colorTarget;
	}

	public final void setColor(String key, int argb) {
		Color2 color = new Color2();
		color.setFromColor(argb);
		colorTarget.edit().putString(key, color.toString()).apply();
	}
}
