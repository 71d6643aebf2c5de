/*
 * Supplies a SplatRenderer from createRenderer and a new PaintEngine for each onCreateEngine call.
 */
package valrarix.paint;

import valrarix._engine20.BaseRenderer;
import valrarix._engine20.BaseWallpaperService;

public final class WallpaperService extends BaseWallpaperService {
    @Override
    protected final BaseRenderer createRenderer() {
    	return new SplatRenderer(this);
    }

    @Override
	public final Engine onCreateEngine() {	
		return new PaintEngine(this);
	}
}
