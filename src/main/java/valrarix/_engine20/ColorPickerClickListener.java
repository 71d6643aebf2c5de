/*
 * Click handler for a color preference that reads the stored color string for the preference key,
 * falling back to defaultColor, and turns it into an ARGB int through Color2. Below Froyo it shows
 * a ColorPickerDialog directly; otherwise it passes title, key and color in a Bundle to the
 * activity's managed DIALOG_COLOR dialog.
 */
package valrarix._engine20;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;

public final class ColorPickerClickListener implements Preference.OnPreferenceClickListener
{
final BaseWallpaperSettingsActivity activity;

public String defaultColor;
public String title;


public ColorPickerClickListener(BaseWallpaperSettingsActivity a, String defaultColor, String title)
{
	activity = a;
	this.defaultColor = defaultColor;
	this.title = title;
}

@Override
public final boolean onPreferenceClick(Preference preference)
{
	String key = preference.getKey();
	SharedPreferences prefs = preference.getSharedPreferences();
	String csv_color = prefs.getString(key, defaultColor);
	Color2 color2 = new Color2();
	color2.setFromString(csv_color);
	int currentColor = color2.toArgb();
	
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
	{
		ColorPickerSettings settings = new ColorPickerSettings(activity, activity.getColorTarget());
		
		Dialog dialog = new ColorPickerDialog(activity.dialogContext, title, key, currentColor, settings);
		dialog.setOwnerActivity(activity);
		dialog.show();
	}
	else
	{
		Bundle config = new Bundle();
		config.putString("dialogtitle", title);
		config.putString("key", key);
		config.putInt("color", currentColor);
		
		// Removing the managed dialog first makes the activity create it again from the new Bundle
		// instead of reusing the old one.
		activity.removeDialog(BaseWallpaperSettingsActivity.DIALOG_COLOR);
		activity.showDialog(BaseWallpaperSettingsActivity.DIALOG_COLOR, config);
	}
	
	// Returning true marks the click as handled.
	return true;
}

}
