/*
 * Mutable, serializable float triple whose set, copy, fill and scale methods work in place without
 * allocating another vector.
 */
package valrarix._engine20;

import java.io.Serializable;

/**
 * Three-component vector, usable for points or directions.
 */
public final class Vector3 implements Serializable
{
	public float x;
	public float y;
	public float z;

	public Vector3()
	{
		z = 0.f;
		y = 0.f;
		x = 0.f;
	}

	/**
	 * Two-argument form gives a 2D point with z fixed at zero.
	 */
	public Vector3(float startx, float starty)
	{
		x = startx;
		y = starty;
		z = 0.f;
	}

	public final void fill(float val) { set(val, val, val); }
	public final void set(float valx, float valy, float valz)
	{
		x = valx;
		y = valy;
		z = valz;
	}
	public final void copyFrom(Vector3 c)
	{
		x = c.x;
		y = c.y;
		z = c.z;
	}

	/**
	 * Scales all three components in place, e.g. (1, 2, 3) by 2 gives (2, 4, 6).
	 */
	public final void scale(float factor)
	{ 
		x = x * factor; 
		y = y * factor; 
		z = z * factor; 
	}

	@Override public final String toString() 
	{ 
		return "(" + x + ", " + y + ", " + z + ")"; 
	} 
}
