package valrarix._engine20;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public final class Utility
{
	/**
	 * A direct buffer in the platform's byte order, which GL can write into.
	 */
	public static IntBuffer createIntBuffer( int count )
	{
		return ByteBuffer.allocateDirect( count * 4 ).order( ByteOrder.nativeOrder() ).asIntBuffer();
	}
	
	public static FloatBuffer createMatrixBuffer()
	{
		return ByteBuffer.allocateDirect( 16 * 4 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
	}
	
	/**
	 * Writes the values from index 0 and leaves the position at 0.
	 */
	public static void copyToBuffer( float[] values, FloatBuffer buffer )
	{
		buffer.position( 0 );
		buffer.put( values );
		buffer.position( 0 );
	}
	
	/**
	 * Logs the class, method and line it was called from.
	 */
	public static void trace()
	{
		StackTraceElement caller = new Throwable().getStackTrace()[ 1 ];
		Log.d( "KF Engine", caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber() );
	}
}
