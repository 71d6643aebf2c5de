/*
 * Sets the package and, because free is fixed to false, the paid app-name string before the base
 * onCreate runs.
 */
package valrarix.paint;

import android.os.Bundle;

public class HowToActivity extends valrarix._engine20.HowToActivity {
    @Override    
    public void onCreate(Bundle savedInstanceState) {
    	appPackage = "valrarix.paint";
    	free = false;
    	
    	if (free) {
            appNameRes = R.string.app_name;
    	} else {
    		appNameRes = R.string.app_name_paid;
    	}

    	super.onCreate(savedInstanceState);
    }
}
