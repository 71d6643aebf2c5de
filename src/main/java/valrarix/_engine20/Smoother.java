package valrarix._engine20;

/**
 * Frame timer. speed is the seconds between the last two resets, 0 after the first, and at most
 * 0.2 so that easing by 5 × speed never overshoots after a pause.
 */
public final class Smoother
{
	private static final float MAX_SPEED = 0.2f;
	
	public float speed = 0;
	private long last = 0;
	
	public final void reset()
	{
		long now = System.nanoTime();
		speed = ( last == 0 ) ? 0 : Math.min( ( now - last ) * 1e-9f, MAX_SPEED );
		last = now;
	}
}
