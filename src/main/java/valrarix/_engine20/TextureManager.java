package valrarix._engine20;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.HashMap;

/**
 * Loads TGA raw resources into GL textures, once per name, and caches them by name.
 */
public final class TextureManager
{
	public TextureManager( Context owner )
	{
		context = owner;
	}
	
	/**
	 * Returns the texture id for this raw resource, loading it on first use. clamp chooses edge
	 * clamping over repeat. A name that can't be loaded logs and gives 0.
	 */
	public synchronized final int load( GlApi gl, String name, boolean clamp )
	{
		Texture texture = textures.get( name );
		if ( texture != null )
		{
			return texture.textureId;
		}
		
		Resources res = context.getResources();
		int id = res.getIdentifier( name, "raw", context.getPackageName() );
		if ( id == 0 )
		{
			Log.v( "KF Engine", "TextureManager: no texture named " + name );
			return 0;
		}
		
		TgaParser image;
		try
		{
			InputStream stream = res.openRawResource( id );
			try { image = new TgaParser( stream ); } finally { stream.close(); }
		}
		catch ( Exception e )
		{
			Log.v( "KF Engine", "TextureManager: ERROR reading " + name + ": " + e );
			return 0;
		}
		
		IntBuffer temp = Utility.createIntBuffer( 1 );
		gl.glGenTextures( 1, temp );
		int textureId = temp.get( 0 );
		int wrap = clamp ? GLES20.GL_CLAMP_TO_EDGE : GLES20.GL_REPEAT;
		gl.glBindTexture( GLES20.GL_TEXTURE_2D, textureId );
		gl.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap );
		gl.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap );
		gl.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
		gl.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
		gl.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, image.format, image.width, image.height, 0, image.format, GLES20.GL_UNSIGNED_BYTE, image.pixels );
		
		textures.put( name, new Texture( textureId, image.width, image.height ) );
		return textureId;
	}
	
	/**
	 * Binds the named texture to GL_TEXTURE_2D on the active unit, loading it on first use.
	 */
	public final void bind( GlApi gl, String name )
	{
		gl.glBindTexture( GLES20.GL_TEXTURE_2D, load( gl, name, true ) );
	}
	
	public synchronized final void release( GlApi gl, String name )
	{
		Texture texture = textures.remove( name );
		if ( texture != null )
		{
			delete( gl, texture );
		}
	}
	
	public synchronized final void unloadAll( GlApi gl )
	{
		Log.v( "KF Engine", "TextureManager unloading all textures" );
		for ( Texture texture : textures.values() )
		{
			delete( gl, texture );
		}
		textures.clear();
	}
	
	private void delete( GlApi gl, Texture texture )
	{
		IntBuffer temp = Utility.createIntBuffer( 1 );
		temp.put( 0, texture.textureId );
		gl.glDeleteTextures( 1, temp );
	}
	
	private final Context context;
	private final HashMap<String, Texture> textures = new HashMap<String, Texture>();
}
