/*
 * Wallpaper engine that records the surface holder and size in a WindowSurfaceState and hands it
 * to the service's shared render thread. Becoming visible makes this engine the active one, points
 * the thread at its surface and resumes it. Hiding pauses the thread only while this engine is
 * still active, so a hidden engine does not stop another visible one.
 */
package valrarix._engine20;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class BaseWallpaperEngine extends WallpaperService.Engine
{
final BaseWallpaperService service;
private final WindowSurfaceState surface = new WindowSurfaceState();

protected BaseWallpaperEngine(BaseWallpaperService s)
{
	// The qualified super call is required because Engine is an inner class of WallpaperService.
	s.super();
	service = s;
}
/**
 * Forwards the horizontal wallpaper offset to the renderer unless previewing.
 */
@Override
public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
{
	super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
	if (!isPreview())
		service.renderer.update(xOffset);
}
@Override
public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
{
	Utility.trace();
	surface.setSize(width, height);
}

@Override
public void onSurfaceCreated(SurfaceHolder holder)
{
	Utility.trace();
	super.onSurfaceCreated(holder);
	surface.setHolder(holder);
}

@Override
public void onSurfaceDestroyed(SurfaceHolder holder)
{
	Utility.trace();
	service.renderThread.onSurfaceDestroyed(surface);
	super.onSurfaceDestroyed(holder);
}

/**
 * Resume or pause rendering...
 */
@Override
public void onVisibilityChanged(boolean visible)
{
	super.onVisibilityChanged(visible);
	Utility.trace();
	
	
	if (visible)
	{
		service.activeEngine = this;
		service.renderThread.setWindow(surface);
		service.renderThread.resumeThread();
		// Rendering is enabled only when the visible engine is a preview.
		service.renderer.setEnabled(isPreview());
	}
	else
	{
		if (this == service.activeEngine)
			service.renderThread.pause();
	}
}

}
