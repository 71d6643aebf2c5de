/*
 * Builds in code a heading and instructions that name the app, plus a button that opens the system
 * live-wallpaper chooser with this package's WallpaperService. When free is set, a second button
 * opens the package's UpsellActivity. Both targets are derived from appPackage at click time.
 */
package valrarix._engine20;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Tells how to set the live wallpaper appPackage + ".WallpaperService" (named by appNameRes) and
 * opens the system's chooser at it; when free, a second button opens appPackage + ".UpsellActivity".
 * A subclass sets the fields before calling onCreate.
 */
public class HowToActivity extends Activity {
	protected String appPackage;
	protected boolean free;
	protected int appNameRes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// appNameRes must name a string resource; otherwise getString throws
		// Resources.NotFoundException.
		String appName = getString(appNameRes);

		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		TextView heading = new TextView(this);
		// appName fills the format argument of the heading string.
		heading.setText(getString(R.string.howto_heading, appName));
		heading.setTextSize(20);
		heading.setPadding(0, 0, 0, pad);
		layout.addView(heading);

		TextView text = new TextView(this);
		text.setText(getString(R.string.howto_text, appName));
		text.setPadding(0, 0, 0, pad);
		layout.addView(text);

		Button set = new Button(this);
		set.setText(R.string.howto_button_set);
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openChooser();
			}
		});
		layout.addView(set);

		if (free) {
			Button upsell = new Button(this);
			upsell.setText(R.string.howto_button_upsell);
			upsell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The intent is explicit, naming the package and class directly rather than
					// resolving through an action.
					startActivity(new Intent().setComponent(new ComponentName(appPackage, appPackage + ".UpsellActivity")));
				}
			});
			layout.addView(upsell);
		}

		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);
	}

	private void openChooser() {
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		// This extra preselects the named wallpaper service in the system chooser.
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(appPackage, appPackage + ".WallpaperService"));
		startActivity(intent);
	}
}
