package valrarix._engine20;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen of a wallpaper. Builds the colour dialog that ColorPickerClickListener asks for
 * with showDialog(401, bundle), the bundle holding "dialogtitle", "key" and "color".
 */
public abstract class BaseWallpaperSettingsActivity extends PreferenceActivity {
	private static final int DIALOG_COLOR = 401;

	/** The context dialogs are built on: this activity, from onCreate on. */
	public Context dialogContext;

	/** The preferences the wallpaper reads its settings from. */
	protected abstract SharedPreferences getWallpaperPreferences();

	/** Where a chosen colour is written to. */
	public SharedPreferences getColorTarget() {
		return getWallpaperPreferences();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogContext = this;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		if (id == DIALOG_COLOR && args != null) {
			ColorPickerSettings settings = new ColorPickerSettings(this, getColorTarget());
			return new ColorPickerDialog(dialogContext, args.getString("dialogtitle"), args.getString("key"), args.getInt("color"), settings);
		}
		return super.onCreateDialog(id, args);
	}
}
