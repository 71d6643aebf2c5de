/*
 * Turns touch input into splat requests on the service's SplatRenderer. While the finger is down
 * or moving, events more than 90 ms after the press queue spray splats. On release, a tap under 90
 * ms queues an impulse splat and a longer press queues a spray splat. Both release paths restart
 * the auto-splat delay and queue a brush-axis toggle.
 */
package valrarix.paint;

import android.view.MotionEvent;
import android.view.SurfaceHolder;

import valrarix._engine20.BaseWallpaperEngine;

final class PaintEngine extends BaseWallpaperEngine {
	final WallpaperService wallpaper;
	
	PaintEngine(WallpaperService wallpaperService) {
		super(wallpaperService);
		wallpaper = wallpaperService;
	}

	@Override
	public final void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		// Without this the engine receives no onTouchEvent calls.
		setTouchEventsEnabled(true);
	}
	
	@Override
	public final void onTouchEvent(MotionEvent event) {
	    super.onTouchEvent(event);
	    if (event == null)
	    	return;
	    
		// Time since the press that started this gesture; 90 ms separates taps from drags.
		int eventDelta = (int)(event.getEventTime() - event.getDownTime());
	    switch (event.getAction()) {
		    
		    case MotionEvent.ACTION_DOWN:
		    case MotionEvent.ACTION_MOVE:

		    	if (eventDelta > 90) {
		    		((SplatRenderer)wallpaper.renderer).addSplat(event.getX(), event.getY());
		    	}
		    	break;
		    	
		    case MotionEvent.ACTION_UP:

		    	if (eventDelta < 90) {
		    		((SplatRenderer)wallpaper.renderer).addSplatAt(event.getX(), event.getY(), true);
	    		} else {
		    		((SplatRenderer)wallpaper.renderer).addSplat(event.getX(), event.getY());
	    		}
		    	
		    	((SplatRenderer)wallpaper.renderer).queueSprayStroke();
	     	 
	    		break;
	    }
	}
}
