// Stand-in for the wallpaper system's part: WallpaperService.Engine.isPreview() reads what the system set
// when it attached the engine, which Robolectric never does. This shadow answers it from a settable static
// flag, false by default (a test that sets it sets it back). The other Engine methods the program calls
// work unattached.
package valrarix.stubs;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
	private static volatile boolean preview;

	public static void setPreview(boolean value) { preview = value; }

	@Implementation
	protected boolean isPreview() { return preview; }
}
