/*
 * Serves as the click listener of a preference, with every setting fixed at construction. Each
 * click builds a new AlertDialog on the activity's dialogContext. A SeekBar in the dialog holds
 * the offset from min, while a label above it shows min plus that offset. OK writes the value back
 * through the preference's own SharedPreferences as a decimal string.
 */
package valrarix._engine20;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Opens a dialog with a slider from min to max, seeded with the stored value (or defaultValue),
 * minText and maxText at its two ends and the current value above it. OK stores the value as a
 * string under the preference's key.
 */
public final class RangePickerClickListener implements Preference.OnPreferenceClickListener {
	private final BaseWallpaperSettingsActivity activity;
	private final String title;
	private final String defaultValue;
	private final int min;
	private final int max;
	private final String minText;
	private final String maxText;

	public RangePickerClickListener(BaseWallpaperSettingsActivity activity, String title, String defaultValue, int min, int max, String minText, String maxText) {
		this.activity = activity;
		this.title = title;
		this.defaultValue = defaultValue;
		this.min = min;
		this.max = max;
		this.minText = minText;
		this.maxText = maxText;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		final String key = preference.getKey();
		final SharedPreferences prefs = preference.getSharedPreferences();
		// dialogContext is only set in the activity's onCreate, so clicks are expected after that
		// point.
		Context context = activity.dialogContext;
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		final TextView valueText = new TextView(context);
		valueText.setGravity(Gravity.CENTER_HORIZONTAL);
		valueText.setTextSize(24);
		layout.addView(valueText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		final SeekBar bar = new SeekBar(context);
		// The bar counts from 0, so its range is shifted by min: with min 5 and max 30, setMax
		// gets 25.
		bar.setMax(max - min);
		// With min 5 and a stored "12", progress becomes 7. A stored string that isn't an integer
		// throws NumberFormatException, and out-of-range values are clamped by SeekBar to
		// 0..max-min.
		bar.setProgress(Integer.parseInt(prefs.getString(key, defaultValue)) - min);
		valueText.setText(String.valueOf(min + bar.getProgress()));
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Shows min plus the offset: with min 5 and progress 7, the label reads 12.
				valueText.setText(String.valueOf(min + progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		layout.addView(bar);

		LinearLayout ends = new LinearLayout(context);
		TextView minView = new TextView(context);
		minView.setText(minText);
		// Zero width with weight 1 on both views splits the row into halves, leaving minText on
		// the left and maxText on the right.
		ends.addView(minView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		TextView maxView = new TextView(context);
		maxView.setText(maxText);
		maxView.setGravity(Gravity.RIGHT);
		ends.addView(maxView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(ends);

		new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The bar is read when OK is clicked, so the value stored is the last one
						// the slider was moved to.
						prefs.edit().putString(key, String.valueOf(min + bar.getProgress())).apply();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		// Returning true marks the click as handled.
		return true;
	}
}
