package valrarix._engine20;

import java.nio.FloatBuffer;

/**
 * 4×4 column-major matrix. buffer wraps values, so it always shows them.
 */
public final class Matrix
{
	public final float[] values = new float[ 16 ];
	public final FloatBuffer buffer = FloatBuffer.wrap( values );
	private final float[] product = new float[ 16 ];
	
	public Matrix()
	{
		reset();
	}
	
	public final void reset()
	{
		android.opengl.Matrix.setIdentityM( values, 0 );
	}
	
	public final void set( Matrix other )
	{
		System.arraycopy( other.values, 0, values, 0, 16 );
	}
	
	public final void translate( float x )
	{
		android.opengl.Matrix.translateM( values, 0, x, 0, 0 );
	}
	
	public final void ortho( float left, float right, float bottom, float top, float near, float far )
	{
		android.opengl.Matrix.orthoM( values, 0, left, right, bottom, top, near, far );
	}
	
	/**
	 * result = a × b. result may be a or b: the product goes through result's own scratch array.
	 */
	public static void multiply( Matrix result, Matrix a, Matrix b )
	{
		android.opengl.Matrix.multiplyMM( result.product, 0, a.values, 0, b.values, 0 );
		System.arraycopy( result.product, 0, result.values, 0, 16 );
	}
	
	public static void copy( Matrix dst, Matrix src )
	{
		dst.set( src );
	}
}
