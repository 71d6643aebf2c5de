/*
 * Builds its own view in code: a swatch, then a labelled SeekBar for each of red, green and blue.
 * The dialog listens to all three bars, so the swatch is repainted on every change. seed can be
 * called again to reuse the dialog for another key and colour. The alpha is kept from the seeded
 * colour and never edited here.
 */
package valrarix._engine20;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A colour dialog: a swatch and one slider (0..255) each for red, green and blue. OK hands the
 * colour, with the alpha it was seeded with, to the ColorPickerSettings under the key; Cancel
 * changes nothing.
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {
	private final ColorPickerSettings settings;
	private final View swatch;
	private final SeekBar red;
	private final SeekBar green;
	private final SeekBar blue;
	private String key;
	private int alpha;

	public ColorPickerDialog(Context context, String title, String key, int color, ColorPickerSettings settings) {
		super(context);
		this.settings = settings;

		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		swatch = new View(context);
		// The swatch is 3 × pad high: at density 2.0 that is 96 px.
		layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));
		red = addSlider(layout, R.string.color_red);
		green = addSlider(layout, R.string.color_green);
		blue = addSlider(layout, R.string.color_blue);
		// The sliders already have this dialog as their listener at this point, so seeding also
		// fires onProgressChanged.
		seed(title, key, color);

		setView(layout);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// key is read when OK is clicked, so the key from the most recent seed call is the
				// one that gets stored.
				ColorPickerDialog.this.settings.setColor(ColorPickerDialog.this.key, getColor());
			}
		});
		// A null listener makes Cancel only dismiss the dialog.
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	private SeekBar addSlider(LinearLayout layout, int label) {
		TextView text = new TextView(getContext());
		text.setText(label);
		layout.addView(text);
		SeekBar bar = new SeekBar(getContext());
		// The bar runs from 0 to 255, the range of a single colour channel.
		bar.setMax(255);
		bar.setOnSeekBarChangeListener(this);
		layout.addView(bar);
		return bar;
	}

	/** Sets the title, the key the colour is stored under and the colour shown. */
	public final void seed(String title, String key, int color) {
		this.key = key;
		// alpha has to be set before the setProgress calls, because onProgressChanged reads it
		// through getColor.
		alpha = Color.alpha(color);
		setTitle(title);
		red.setProgress(Color.red(color));
		green.setProgress(Color.green(color));
		blue.setProgress(Color.blue(color));
		swatch.setBackgroundColor(getColor());
	}

	/** The colour the sliders show. */
	public final int getColor() {
		// For alpha 255 and sliders at 255, 128 and 0, this returns 0xFFFF8000.
		return Color.argb(alpha, red.getProgress(), green.getProgress(), blue.getProgress());
	}

	/**
	 * This also fires for changes made in code (fromUser false), so seed keeps the swatch in step.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		swatch.setBackgroundColor(getColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
