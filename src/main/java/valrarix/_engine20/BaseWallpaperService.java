package valrarix._engine20;

import android.service.wallpaper.WallpaperService;

/**
 * One renderer and one render thread for the service; its engines share them.
 */
public abstract class BaseWallpaperService extends WallpaperService
{
	public BaseRenderer renderer;
	RendererThread renderThread;
	BaseWallpaperEngine activeEngine;
	
	protected abstract BaseRenderer createRenderer();
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		renderer = createRenderer();
		renderThread = new RendererThread( renderer );
		renderThread.start();
	}
	
	@Override
	public void onDestroy()
	{
		renderThread.shutDown();
		super.onDestroy();
	}
}
