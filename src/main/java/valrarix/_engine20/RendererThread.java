package valrarix._engine20;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Owns the EGL context and runs the draw loop. Other threads steer it only through pause,
 * resumeThread, setWindow and the two locks.
 */
public final class RendererThread extends Thread
{
	public RendererThread( BaseRenderer renderer )
	{
		super( RendererThread.class.getName() );
		this.renderer = renderer;
	}
	
	/**
	 * Must not be called from this thread, because join on itself would never return.
	 */
	public final void shutDown()
	{
		Utility.trace();
		
		// Have the main loop break from running the thread
		finished = true;
		
		// Wake the main loop and block until it returns (finished)
		resumeThread();
		try { join(); } catch ( InterruptedException e ) { /* ignore */ }
		
		// All done
		Utility.trace();
	}
	
	@Override
	public final void run()
	{
		if ( egl == null )
		{
			throw new RuntimeException( "Invalid EGL handle" );
		}
		
		if ( display == null || EGL10.EGL_NO_DISPLAY == display )
		{
			throw new RuntimeException( "Invalid EGL display" );
		}
		
		// Initialize EGL for this display
		int versions [] = new int[ 2 ];
		// The version numbers written into versions are not used.
		egl.eglInitialize( display, versions );
		
		// Get the renderer's choice for the EGLConfig
		config = renderer.getConfigChooser().chooseConfig( egl, display );
		
		long whenLast = 0;
		// Each pass: wait while paused, create the context and surface if missing, bind them, then
		// draw at most once per interval.
		while ( !finished )
		{
			synchronized ( pauseLock )
			{
				// Pause while waiting for resume
				while ( paused )
				{
					renderer.onPause();
					
					try
					{
						Utility.trace();
						// The enclosing while re-checks paused, which covers spurious wakeups.
						pauseLock.wait();                   // Wait for another thread to notify us to continue
					}
					catch ( InterruptedException e ) { /* ignore */ }
					
					if ( !paused )
					{
						Utility.trace();
						renderer.onResume();
					}
				}
			}
			
			synchronized ( surfaceLock )
			{
				// Create context if not already created
				if ( EGL10.EGL_NO_CONTEXT == eglContext && !finished )
				{
					// Created once. After a context loss resets eglContext, a new one is created
					// on the next pass.
					EGLContext context = egl.eglCreateContext( display, config, EGL10.EGL_NO_CONTEXT, contextAttribs );
					int error          = egl.eglGetError();
					
					if ( EGL10.EGL_NO_CONTEXT != context && context != null && EGL10.EGL_SUCCESS == error )
					{
						Utility.trace();
						
						eglContext = context;
					}
				}
				
				// Create surface if not already created
				if ( window != null && window.getHolder() != null && window.getWidth() > 0 && window.getHeight() > 0 && EGL10.EGL_NO_SURFACE == window.getEglSurface() && !finished )
				{
					// Created only when the window has a holder, a positive size and no surface
					// yet.
					EGLSurface surface = egl.eglCreateWindowSurface( display, config, window.getHolder(), null );
					int error          = egl.eglGetError();
					
					if ( EGL10.EGL_NO_SURFACE != surface && surface != null && EGL10.EGL_SUCCESS == error )
					{
						Utility.trace();
						
						window.setEglSurface( surface );
					}
				}
				
				if ( finished && EGL10.EGL_NO_CONTEXT != currentContext )
				{
					renderer.unloadAll();
				}
				
				EGLSurface surface = EGL10.EGL_NO_SURFACE;
				if ( window != null ) surface = window.getEglSurface();
				
				// Get the desired state
				EGLContext desiredContext = EGL10.EGL_NO_CONTEXT;
				EGLSurface desiredSurface = EGL10.EGL_NO_SURFACE;
				// Context and surface are bound only as a pair. If either is missing,
				// NO_CONTEXT/NO_SURFACE is bound, releasing the current one.
				if ( EGL10.EGL_NO_CONTEXT != eglContext && EGL10.EGL_NO_SURFACE != surface )
				{
					desiredContext = eglContext;
					desiredSurface = surface;
				}
				
				// Apply the desired state if necessary
				boolean contextSame = ( desiredContext == currentContext );
				boolean surfaceSame = ( desiredSurface == currentSurface );
				if ( !contextSame || !surfaceSame )
				{
					if ( egl.eglMakeCurrent( display, desiredSurface, desiredSurface, desiredContext ) )
					{
						Utility.trace();
						
						// Update current state
						currentContext = desiredContext;
						currentSurface = desiredSurface;
						
						// Resize and viewport reset run once per new context, not on every rebind.
						if ( EGL10.EGL_NO_CONTEXT != currentContext && currentContext != boundContext )
						{
							// window is non-null here, because a non-empty binding took its
							// surface from window.
							renderer.resize( window.getWidth(), window.getHeight() );
							Utility.trace();
							
							renderer.resetViewport();
							Utility.trace();
							
							boundContext = currentContext;
						}
					}
				}
				
				if ( EGL10.EGL_NO_SURFACE != currentSurface && !finished )
				{
					// Only draw once the minimum frame interval (in nanoseconds) has passed
					long elapsed = System.nanoTime() - whenLast;
					// 925925 ns is about 0.93 ms.
					if ( elapsed >= 925925L )
					{
						// whenLast moves to the time of this check, so the next interval counts
						// from here, not from the end of the frame.
						whenLast += elapsed;
						
						// Setup resolution for eventual application
						final int width = window.getWidth();
						final int height = window.getHeight();
						if ( renderer.getWidth() != width || renderer.getHeight() != height )
						{
							renderer.resize( width, height );
						}
						
						// Draw a frame
						renderer.draw();
						
						// Swap buffers to see the results... or not
						if ( !egl.eglSwapBuffers( display, currentSurface ) )
						{
							int errorCode = egl.eglGetError();
							if ( EGL11.EGL_CONTEXT_LOST == errorCode )
							{
								// Clearing both forces a new context on the next pass.
								// boundContext still holds the lost one, so the new context gets
								// resize and viewport setup.
								currentContext = eglContext = EGL10.EGL_NO_CONTEXT;
							}
						}
						
						// Sleep for whatever remains of the frame interval, in milliseconds
						int sleepMs = (int)( ( 925925L - ( System.nanoTime() - whenLast ) ) * 1e-6 - 0.5 );
						// Positive only when more than 1.5 ms of the interval remain. For example,
						// 300000 ns after whenLast gives 0.626 - 0.5 = 0.126, which truncates to
						// 0, so there is no sleep.
						if ( sleepMs > 0 )
						{
							try
							{
								// Sleeps while holding surfaceLock, so setWindow and
								// onSurfaceDestroyed wait until it ends.
								sleep( sleepMs );
							}
							catch ( InterruptedException e ) { /* ignore */ }
						}
					}
				}
			}
		}
		
		// Destroy context if it was created
		if ( EGL10.EGL_NO_CONTEXT != eglContext )
		{
			// Surfaces are not destroyed here; onSurfaceDestroyed handles them.
			egl.eglDestroyContext( display, eglContext );
			eglContext = EGL10.EGL_NO_CONTEXT;
		}
		
		egl.eglTerminate( display );
	}
	
	/**
	 * Swaps the window under surfaceLock, so the loop is never mid-frame, and restores the earlier
	 * running state.
	 */
	public final void setWindow( WindowSurfaceState state )
	{
		boolean resumed = !paused;
		
		pause();
		
		synchronized ( surfaceLock )
		{
			window = state;
		}
		
		if ( resumed )
		{
			resumeThread();
		}
	}
	
	/**
	 * The current surface is destroyed under surfaceLock while the loop is paused, so the loop
	 * cannot be drawing to it. old.reset() runs in both cases.
	 */
	public final void onSurfaceDestroyed( WindowSurfaceState old )
	{
		Utility.trace();
		
		// If this was the active surface, pause the loop,
		// if not (if there was a second surface or something),
		// just destroy it.
		if ( old == window )
		{
			boolean resumed = !paused;
			
			pause();
			
			synchronized ( surfaceLock )
			{
				window = null;
				egl.eglDestroySurface( display, old.getEglSurface() );
			}
			
			// If we had been running, resume
			if ( resumed )
			{
				resumeThread();
			}
		}
		else
		{
			egl.eglDestroySurface( display, old.getEglSurface() );
		}
		
		old.reset();
	}
	
	public final void pause()
	{
		Utility.trace();
		
		// Have main loop pause upon next loop iteration
		synchronized ( pauseLock )
		{
			paused = true;
		}
	}
	
	public final void resumeThread()
	{
		Utility.trace();
		
		synchronized ( pauseLock )
		{
			// We're no longer paused, and we want to wake the main loop.
			paused = false;
			// notifyAll under pauseLock wakes the loop waiting in run.
			pauseLock.notifyAll();
		}
	}
	
	private final BaseRenderer renderer;
	
	/**
	 * Static, so every RendererThread shares this EGL and display.
	 */
	private static final EGL10 egl = (EGL10)EGLContext.getEGL();
	private static final EGLDisplay display = egl.eglGetDisplay( EGL10.EGL_DEFAULT_DISPLAY );
	private EGLConfig config;
	private static final int [] contextAttribs =
		{
			EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, // OpenGL ES 2
			EGL10.EGL_NONE
		};
	
	private WindowSurfaceState window;
	
	// Flag to tell the loop to pause and wait to be resumed later
	private boolean paused = true;
	
	// Flag to tell EGL and the loop to end and release
	private boolean finished = false;
	
	// Need these in order to call pause() or resume() from the main thread
	private final Object pauseLock = new Object();
	
	// Guards creating and destroying EGL contexts or surfaces
	private final Object surfaceLock = new Object();
	
	/**
	 * eglContext is the created context, and currentContext/currentSurface are what is bound now.
	 * boundContext is the last context given resize and viewport setup.
	 */
	private EGLContext eglContext = EGL10.EGL_NO_CONTEXT;
	private EGLContext currentContext = EGL10.EGL_NO_CONTEXT;
	private EGLContext boundContext = EGL10.EGL_NO_CONTEXT;
	private EGLSurface currentSurface = EGL10.EGL_NO_SURFACE;
}
