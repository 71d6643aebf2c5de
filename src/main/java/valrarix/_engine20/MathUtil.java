package valrarix._engine20;

import java.util.Random;

public final class MathUtil
{
	private static final Random random = new Random();
	
	/**
	 * Uniform in [min, max).
	 */
	public static float randomRange( float min, float max )
	{
		return min + random.nextFloat() * ( max - min );
	}
	
	/**
	 * Uniform in 0 to n-1.
	 */
	public static int randomInt( int n )
	{
		return random.nextInt( n );
	}
}
