/*
 * Fills the package name and six upsell texts from string resources before the base onCreate runs.
 * The base class therefore sees every field set when it builds its screen.
 */
package valrarix.paint;

import android.os.Bundle;

import valrarix._engine20.BaseUpsellActivity;

public class UpsellActivity extends BaseUpsellActivity {
    @Override    
    public void onCreate(Bundle savedInstanceState) {
    	appPackage = "valrarix.paint";
    	upsellText1 = getBaseContext().getString(R.string.upsell_text1);
    	upsellText2 = getBaseContext().getString(R.string.upsell_text2);
    	upsellText3 = getBaseContext().getString(R.string.upsell_text3);
    	upsellText4 = getBaseContext().getString(R.string.upsell_text4);
    	upsellText5 = getBaseContext().getString(R.string.upsell_text5);
    	upsellText6 = getBaseContext().getString(R.string.upsell_text6);

    	super.onCreate(savedInstanceState);
    }
}
