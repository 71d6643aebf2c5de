package valrarix._engine20;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Collection;
import java.util.HashMap;

/**
 * Compiles shaders from raw resources and links them into named programs. Shader handles and
 * programs are each cached by name.
 */
public final class ShaderManager
{
	public ShaderManager( Context owner )
	{
		context = owner;
	}
	
	/**
	 * Programs are released before their shaders are deleted. Both maps and the last-access cache
	 * are emptied, so the next request compiles again.
	 */
	public final void unloadAll( GlApi gl )
	{
		Log.v( "KF Engine", "ShaderManager unloading all shaders" );
		
		// unload all shader programs
		Collection <ShaderProgram> allPrograms = programs.values();
		for ( ShaderProgram program : allPrograms )
		{
			program.release( gl );
		}
		programs.clear();
		
		// unload all loaded shaders
		Collection <Integer> values = shaders.values();
		for ( int value : values )
		{
			gl.glDeleteShader( value );
		}
		shaders.clear();
		
		lastName = null;
		lastProgram = null;
	}
	
	// Return the program stored under this name (if available)
	public final ShaderProgram load( String name )
	{
		// The cache check compares references, as in MeshManager. An unknown name yields null.
		ShaderProgram result = null;
		
		// if we want the last one, don't bother to look it up
		if ( name == lastName )
		{
			result = lastProgram;
		}
		else
		{
			try
			{
				result = programs.get( name );
				
				lastProgram = result;
				lastName = name;
			}
			catch ( Exception e )
			{
				Log.v( "KF Engine", "ERROR: couldn't find ShaderProgram: " + name );
			}
		}
		
		return result;
	}
	
	/**
	 * A missing resource yields an empty string, not an exception.
	 */
	private String readShaderSource( String name )
	{
		// Read the raw resource's text, line by line
		String result = "";
		
		Resources res = context.getResources();
		String package_name = context.getPackageName();
		int id = res.getIdentifier( name, "raw", package_name );
		
		if ( id == 0 )
		{
			Log.v( "KF Engine", "ERROR: Shader file doesn't exist: " + name );
		}
		else
		{
			InputStream stream = res.openRawResource( id );
			
			BufferedReader reader = new BufferedReader( new InputStreamReader( stream ), 4096 );
	        try
	        {
	        	String line;
				while ( ( line = reader.readLine() ) != null )
				{
					// readLine strips line ends; adding them back keeps line-based directives and
					// line numbers in compile logs intact.
					result += line;
					result += "\n";
				}
				
				reader.close();
			}
	        catch ( IOException e )
			{
	        	e.printStackTrace();
			}
		}
		
		return result;
	}
	
	// Compile a shader (if necessary) and return its handle
	private int compileShader( GlApi gl, int type, String name )
	{
		// Cached by file name, so a shader shared by several programs compiles once.
		Integer result = shaders.get( name );
		
		if ( result == null )
		{
			// read contents
			String src = readShaderSource( name );
			
			// create a landing place
			int shader = gl.glCreateShader( type );
			
			// and back up to make sure it worked
			if ( shader == 0 )
			{
		        // Thrown errors reach createProgram, which substitutes the default shaders.
		        throw new RuntimeException( "creating the shader didn't work" );
			}
			else
			{
				// load in the source
				gl.glShaderSource( shader, src );
				
				// and compile it already!
				gl.glCompileShader( shader );
				
				// Get the compilation status.
				ByteBuffer bb = ByteBuffer.allocateDirect( 4 );
				bb.order( ByteOrder.nativeOrder() );
				IntBuffer result_buffer = bb.asIntBuffer();
				
				gl.glGetShaderiv( shader, GLES20.GL_COMPILE_STATUS, result_buffer );
				
				// check against success
				if ( result_buffer.get( 0 ) != 0 )
				{
					result = shader;
					
					// Only successful compiles are cached.
					shaders.put( name, result );
				}
				else
				{
					String myLog = gl.glGetShaderInfoLog( shader );
					Log.d( "GL2", "shader info: " + myLog );
					gl.glDeleteShader( shader );
					
					throw new RuntimeException( "compiling the shader didn't work" );
				}
			}
		}
		
		return result;
	}
	
	// Assemble vertex and pixel shader into a full program
	public final ShaderProgram load( GlApi gl, String key, String vertexFile, String fragmentFile )
	{
		ShaderProgram result = null;
		
		// don't re-load if already loaded
		if ( programs.containsKey( key ) )
		{
			Log.v( "KF Engine", "ShaderManager: Already have a program with name: " + key );
			result = programs.get( key );
		}
		
		else
		{
			try
			{
				// read and compile shaders
				Log.v( "KF Engine", "ShaderManager reading " + vertexFile + ", " + fragmentFile );
				int vs = compileShader( gl, GLES20.GL_VERTEX_SHADER, vertexFile );
				int ps = compileShader( gl, GLES20.GL_FRAGMENT_SHADER, fragmentFile );
				
				result = new ShaderProgram( gl, vs, ps );
				
				// store it under its name
				programs.put( key, result );
			}
			
			catch ( Exception e )
			{
				Log.v( "KF Engine", "CreateProgram: Error creating new ShaderProgram!" );
				e.printStackTrace();
				
				Log.v( "KF Engine", "CreateProgram: Creating default from simple_vs and default_ps!" );
				int vs = compileShader( gl, GLES20.GL_VERTEX_SHADER,   "simple_vs"  );
				int ps = compileShader( gl, GLES20.GL_FRAGMENT_SHADER, "default_ps" );
				
				result = new ShaderProgram( gl, vs, ps );
				
				// don't let this happen again!
				programs.put( key, result );
			}
		}
		
		return result;
	}
	
	private Context context;
	
	private HashMap<String, Integer> shaders = new HashMap<String, Integer>();
	private HashMap<String, ShaderProgram> programs = new HashMap<String, ShaderProgram>();
	
	// Last-access variables
	private String lastName = null;
	private ShaderProgram lastProgram = null;
}
