package valrarix._engine20;

import android.opengl.GLES20;
import android.util.Log;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Scanner;

/**
 * The engine's mesh: positions and triangle indices in GL buffers.
 */
public final class Animation
{
	private int vertexBuffer;
	private int indexBuffer;
	private int indexCount;
	
	/**
	 * Needs a current GL context. indexCount counts triangles.
	 */
	public final void setMesh( GlApi gl, MeshData mesh )
	{
		IntBuffer ids = Utility.createIntBuffer( 2 );
		gl.glGenBuffers( 2, ids );
		vertexBuffer = ids.get( 0 );
		indexBuffer = ids.get( 1 );
		indexCount = mesh.indexCount;
		
		FloatBuffer vertices = ByteBuffer.allocateDirect( mesh.vertices.length * 4 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
		vertices.put( mesh.vertices ).position( 0 );
		gl.glBindBuffer( GLES20.GL_ARRAY_BUFFER, vertexBuffer );
		gl.glBufferData( GLES20.GL_ARRAY_BUFFER, mesh.vertices.length * 4, vertices, GLES20.GL_STATIC_DRAW );
		
		ShortBuffer indices = ByteBuffer.allocateDirect( mesh.indices.length * 2 ).order( ByteOrder.nativeOrder() ).asShortBuffer();
		indices.put( mesh.indices ).position( 0 );
		gl.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer );
		gl.glBufferData( GLES20.GL_ELEMENT_ARRAY_BUFFER, mesh.indices.length * 2, indices, GLES20.GL_STATIC_DRAW );
	}
	
	/**
	 * Binds the positions to a_position, draws indexCount triangles and disables the attributes.
	 */
	public final void draw( GlApi gl, ShaderProgram program )
	{
		program.setFloatVertexBuffer( gl, ShaderProgram.VARIABLE_POSITION, vertexBuffer );
		gl.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer );
		gl.glDrawElements( GLES20.GL_TRIANGLES, indexCount * 3, GLES20.GL_UNSIGNED_SHORT, 0 );
		program.disableAttributes( gl );
	}
	
	public final void release( GlApi gl )
	{
		IntBuffer ids = Utility.createIntBuffer( 2 );
		ids.put( 0, vertexBuffer ).put( 1, indexBuffer );
		gl.glDeleteBuffers( 2, ids );
	}
	
	/**
	 * Reads a model file, plain text of whitespace-separated numbers: the vertex count and the
	 * triangle count, then x y z for each vertex, then three 0-based vertex indices for each
	 * triangle. Returns null, and logs, when the file can't be read.
	 */
	public static MeshData parse( String name, InputStream stream )
	{
		try
		{
			Scanner in = new Scanner( stream, "UTF-8" );
			int vertexCount = Integer.parseInt( in.next() );
			int triangleCount = Integer.parseInt( in.next() );
			float[] vertices = new float[ vertexCount * 3 ];
			for ( int i = 0; i < vertices.length; ++i )
			{
				vertices[ i ] = Float.parseFloat( in.next() );
			}
			short[] indices = new short[ triangleCount * 3 ];
			for ( int i = 0; i < indices.length; ++i )
			{
				int index = Integer.parseInt( in.next() );
				if ( index < 0 || index >= vertexCount )
				{
					throw new IllegalArgumentException( "index " + index + " out of range" );
				}
				indices[ i ] = (short)index;
			}
			MeshData mesh = new MeshData( vertices, null, null, null, indices, triangleCount );
			mesh.name = name;
			return mesh;
		}
		catch ( Exception e )
		{
			Log.v( "KF Engine", "Animation: ERROR parsing " + name + ": " + e );
			return null;
		}
	}
}
