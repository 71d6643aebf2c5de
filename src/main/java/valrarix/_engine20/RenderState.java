/*
 * Holds the GL state one renderer draws with: a mesh, texture and shader manager built on one
 * context, the GlApi chosen by SDK level, the current shader program and the model, view and
 * projection matrices. use(FrameBuffer) picks the render target and viewport, use(ShaderProgram)
 * switches the bound program, and use(Animation) uploads the matrix uniforms to that program and
 * then draws the mesh. So a program must be selected before any mesh is drawn. initExtensions
 * empties all three managers and fills a static list of compressed texture formats, and
 * isColorFormat reads that list for codes that are not plain formats.
 */
package valrarix._engine20;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Build;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class RenderState
{
	/**
	 * Five uncompressed formats match directly. Any other code is searched for in the list from
	 * initExtensions, so that method must have run before, or extensions is still null.
	 */
	public static boolean isColorFormat( int code )
	{
		boolean result = false;
		
		// check against known internal formats
		switch ( code )
		{
			case GL10.GL_ALPHA:                      result = true; break;
			case GL10.GL_LUMINANCE:                  result = true; break;
			case GL10.GL_LUMINANCE_ALPHA:            result = true; break;
			case GL10.GL_RGB:                        result = true; break;
			case GL10.GL_RGBA:                       result = true; break;
			
			// deal with the rest of these through the supported compressed formats
			default:
			{
				int formatCount = extensions.length;
				// This is a linear scan. The break inside only leaves the loop, and the break
				// after it leaves the switch.
				for ( int f=0; f<formatCount; f++ )
				{
					if ( code == extensions[ f ] )
					{
						result = true;
						break;
					}
				}
				break;
			}
		}
		
		return result;
	}
	
	public RenderState( final BaseRenderer rendererIn, final Context contextIn )
	{
		owner = rendererIn;
		ownerView = null;
		
		meshes = new MeshManager( contextIn );
		textures = new TextureManager( contextIn );
		shaders = new ShaderManager( contextIn );
		
		// Older Android versions get the JNI wrapper.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			gl = new GL20JNI();
		else
			gl = new AndroidGlApi();
	}
	
	/**
	 * A null target binds framebuffer 0 at the owner's size. Otherwise the target is bound and
	 * configures itself, and the viewport matches the target's size.
	 */
	public final void use( final FrameBuffer target )
	{
		if ( target == null )
		{
			gl.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, 0 );
			
			if ( owner != null )
			{
				gl.glViewport( 0, 0, owner.getWidth(), owner.getHeight() );
			}
			else
			{
				gl.glViewport( 0, 0, ownerView.getWidth(), ownerView.getHeight() );
			}
		}
		else
		{
			target.bind( gl );
			target.configureTexture( gl );
			gl.glViewport( 0, 0, target.getWidth(), target.getHeight() );
		}
		
		// The GL_RENDERER string is fetched only on the first call, because rendererName then
		// stays non-null. That first call needs a current context.
		if ( rendererName == null )
		{
			rendererName = gl.glGetString( GLES20.GL_RENDERER );
			adreno = rendererName.contains( "Adreno" );
		}
	}
	
	final private BaseRenderer owner;
	final private RenderContext ownerView;
	
	public final MeshManager meshes;
	public final TextureManager textures;
	public final ShaderManager shaders;
	
	public final GlApi gl;
	
	/**
	 * Clearing the managers first lets every mesh, texture and shader be loaded again against the
	 * current context.
	 */
	public final void initExtensions()
	{
		// Drop everything that was loaded before
		meshes.unloadAll( gl );
		textures.unloadAll( gl );
		shaders.unloadAll( gl );
		
		// Query the supported compressed texture formats
		IntBuffer count = Utility.createIntBuffer( 1 );
		gl.glGetIntegerv( GLES20.GL_NUM_COMPRESSED_TEXTURE_FORMATS, count );
		
		// The buffer is sized by the first query, so the second query writes exactly that many
		// entries. For example, a count of 3 gives a 3-int buffer copied into a new 3-element
		// array.
		IntBuffer buffer = Utility.createIntBuffer( count.get( 0 ) );
		gl.glGetIntegerv( GLES20.GL_COMPRESSED_TEXTURE_FORMATS, buffer );
		
		extensions = new int[ count.get( 0 ) ];
		buffer.get( extensions );
	}
	
	/**
	 * This is static, so it applies to every instance. It picks the branch that use(Animation)
	 * takes.
	 */
	public static boolean legacyPath = false;
	
	// Uploads the shader program's VARIABLE_MTX_* matrices, then draws the mesh
	public final void use( final Animation mesh )
	{
		if ( legacyPath )
		{
			final Matrix view       = stateSource.view();
			final Matrix projection = stateSource.projection();
			
			// In the legacy branch, the derived matrices are rebuilt only after the source or base
			// changes. Each one is rebuilt only if the current program declares its uniform.
			if ( stateSource.dirty || baseDirty )
			{
				final Matrix temp = stateSource.snapshot();
				// cachedModelViewProj = snapshot × baseState. Any change marks all three derived
				// matrices stale.
				Matrix.multiply( cachedModelViewProj, temp, baseState );
				
				stateSource.dirty  = false;
				baseDirty = false;
				
				cachedModelDirty = true;
				cachedModelViewDirty = true;
				cachedModelViewCopyDirty = true;
			}
			
			// If the program lacks the uniform, the dirty flag stays true. A later program that
			// does declare it still gets a fresh value.
			if ( cachedModelViewDirty && program.hasVariable( ShaderProgram.VARIABLE_MTX_MODELVIEW ) )
			{
				Matrix.multiply( cachedModelView, view, baseState );
				
				cachedModelViewDirty = false;
			}
			
			if ( cachedModelDirty && program.hasVariable( ShaderProgram.VARIABLE_MTX_MODELINV ) )
			{
				Matrix.copy( cachedModel, baseState );
				
				cachedModelDirty = false;
			}
			
			if ( cachedModelViewCopyDirty && program.hasVariable( ShaderProgram.VARIABLE_MTX_MODELVIEWINV ) )
			{
				Matrix.copy( cachedModelViewCopy, cachedModelView );
				
				cachedModelViewCopyDirty = false;
			}
			
			// All six uniforms are uploaded on every draw, using the values from the last rebuild
			// of each.
			program.setUniformMatrix4( gl, ShaderProgram.VARIABLE_MTX_VIEW, view );
			program.setUniformMatrix4( gl, ShaderProgram.VARIABLE_MTX_PROJ, projection );
			program.setUniformMatrix4( gl, ShaderProgram.VARIABLE_MTX_MODELINV, cachedModel );
			program.setUniformMatrix4( gl, ShaderProgram.VARIABLE_MTX_MODELVIEW, cachedModelView );
			program.setUniformMatrix4( gl, ShaderProgram.VARIABLE_MTX_MODELVIEWINV, cachedModelViewCopy );
			program.setUniformMatrix4( gl, ShaderProgram.VARIABLE_MTX_MODELVIEWPROJ, cachedModelViewProj );
		}
		else
		{
			// MODELINV gets the model matrix as it is, and MODELVIEWINV a copy of MODELVIEW (view×model);
			// MODELVIEWPROJ is projection×view×model.
			if ( program.hasVariable( ShaderProgram.VARIABLE_MTX_MODELINV ) )
			{
				Matrix.copy( tempStateB, modelMatrix );
				program.setUniformMatrix4( gl, ShaderProgram.VARIABLE_MTX_MODELINV, tempStateB );
			}
			
			// The non-legacy branch recomputes every matrix on each call from the three public
			// matrices.
			program.setUniformMatrix4( gl, ShaderProgram.VARIABLE_MTX_VIEW, viewMatrix );
			
			// view * model
			tempStateA.set( viewMatrix );
			Matrix.multiply( tempStateA, tempStateA, modelMatrix );
			program.setUniformMatrix4( gl, ShaderProgram.VARIABLE_MTX_MODELVIEW, tempStateA );
			
			if ( program.hasVariable( ShaderProgram.VARIABLE_MTX_MODELVIEWINV ) )
			{
				Matrix.copy( tempStateC, tempStateA );
				program.setUniformMatrix4( gl, ShaderProgram.VARIABLE_MTX_MODELVIEWINV, tempStateC );
			}
			
			// projection * view * model
			program.setUniformMatrix4( gl, ShaderProgram.VARIABLE_MTX_PROJ, projectionMatrix );
			// Overwrites tempStateA in place, so MODELVIEW and MODELVIEWINV must be uploaded before
			// this line.
			Matrix.multiply( tempStateA, projectionMatrix, tempStateA );
			program.setUniformMatrix4( gl, ShaderProgram.VARIABLE_MTX_MODELVIEWPROJ, tempStateA );
		}
		
		// now apply the mesh
		mesh.draw( gl, program );
	}
	
	private StateSource stateSource = new StateSource();
	
	/**
	 * The dirty flags start true, so the first legacy draw computes every cached matrix.
	 */
	private boolean baseDirty = true;
	
	private final Matrix baseState   = new Matrix();
	
	final Matrix cachedModel = new Matrix();
	private boolean cachedModelDirty = true;
	final Matrix cachedModelView = new  Matrix();
	private boolean cachedModelViewDirty = true;
	final Matrix cachedModelViewCopy = new  Matrix();
	private boolean cachedModelViewCopyDirty = true;
	final Matrix cachedModelViewProj = new  Matrix();
	
	/**
	 * The non-legacy path of use(Animation) reads this matrix on every draw.
	 */
	public Matrix modelMatrix         = new  Matrix();
	
	public Matrix viewMatrix       = new  Matrix();
	
	public Matrix projectionMatrix  = new  Matrix();
	
	/**
	 * Passing the current program does nothing. Otherwise the old program's attributes are
	 * disabled before switching, and null binds program 0.
	 */
	public final void use( ShaderProgram newProgram )
	{
		if ( newProgram != program )
		{
			if ( program != null )
			{
				program.disableAttributes( gl );
			}
			program = newProgram;
			gl.glUseProgram( program == null ? 0 : program.getProgramHandle() );
		}
	}
	
	private ShaderProgram program = null;
	
	/**
	 * These scratch matrices are overwritten on every non-legacy draw.
	 */
	private final Matrix tempStateA = new Matrix();
	private final Matrix tempStateB = new Matrix();
	private final Matrix tempStateC = new Matrix();
	
	String rendererName;
	
	private boolean adreno;
	
	/**
	 * This list is static, so all instances share the formats from the most recent initExtensions
	 * call.
	 */
	private static int [] extensions;
}
