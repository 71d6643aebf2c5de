package valrarix._engine20;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen of a wallpaper. Builds the colour dialog that ColorPickerClickListener asks for
 * with showDialog(401, bundle), the bundle holding "dialogtitle", "key" and "color".
 */
public abstract class BaseWallpaperSettingsActivity extends PreferenceActivity {
	static final int DIALOG_COLOR = 401;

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

	/**
	 * showDialog(401, bundle) builds the colour dialog here (Activity's onCreateDialog(id, bundle)
	 * comes here too), and onPrepareDialog seeds it from the bundle.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_COLOR) {
			return new ColorPickerDialog(dialogContext, null, null, Color.WHITE, new ColorPickerSettings(this, getColorTarget()));
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		if (id == DIALOG_COLOR && args != null && dialog instanceof ColorPickerDialog) {
			((ColorPickerDialog) dialog).seed(args.getString("dialogtitle"), args.getString("key"), args.getInt("color"));
		}
	}
}
