/*
 * Builds its whole screen in code: a vertical list of the six texts, followed by a button that
 * opens the store page for appPackage. All of it sits inside a ScrollView, so long texts can still
 * be read on small screens.
 */
package valrarix._engine20;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Tells of the full version: six texts and a button to its store page. A subclass sets appPackage
 * and the texts before calling onCreate.
 */
public class BaseUpsellActivity extends Activity {
	protected String appPackage;
	protected String upsellText1;
	protected String upsellText2;
	protected String upsellText3;
	protected String upsellText4;
	protected String upsellText5;
	protected String upsellText6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Converts 16 dp to pixels: at density 2.0 this gives 32 px, which is used as the outer
		// padding, and half of it goes below each text.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		String[] texts = { upsellText1, upsellText2, upsellText3, upsellText4, upsellText5, upsellText6 };
		for (String text : texts) {
			TextView view = new TextView(this);
			view.setText(text);
			view.setPadding(0, 0, 0, pad / 2);
			layout.addView(view);
		}

		Button store = new Button(this);
		store.setText(R.string.upsell_button);
		store.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// appPackage is read only when the button is clicked, and the market: scheme is
				// handled by whatever store app is installed.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
			}
		});
		layout.addView(store);

		ScrollView scroll = new ScrollView(this);
		// A ScrollView holds a single child, which is why the texts and the button are grouped in
		// one LinearLayout.
		scroll.addView(layout);
		setContentView(scroll);
	}
}
