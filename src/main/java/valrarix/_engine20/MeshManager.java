package valrarix._engine20;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Caches one Animation per name and loads on demand, from a raw resource or an asset. If neither
 * can be read, a one-triangle placeholder is stored instead.
 */
public final class MeshManager
{
	public MeshManager( Context owner )
	{
		context = owner;
		packageName = context.getPackageName();
	}
	
	/**
	 * Releases every mesh's GL resources, then clears the one-entry lookup cache so getMesh cannot
	 * hand back a released mesh.
	 */
	public synchronized final void unloadAll( GlApi gl )
	{
		Log.v( "KF Engine", "MeshManager unloading all meshes" );
		
		for ( String name : meshes.keySet() )
		{
			Animation mesh = meshes.get( name );
			mesh.release( gl );
		}
		
		meshes.clear();
		
		lastName = null;
		lastMesh = null;
	}
	
	public final Animation load( GlApi gl, String name )
	{
		// The cache check below compares references, so only the identical String object hits it.
		// An equal but distinct string falls through to the map.
		Animation result;
		
		// If this is the last mesh we queried for, return that
		if ( name == lastName )
		{
			result = lastMesh;
		}
		
		// If not, look it up and store it for next time
		else
		{
			result = meshes.get( name );
			
			// If we didn't find it...
			if ( result == null )
			{
				// Try loading it
				Log.v( "KF Engine", "MeshManager: Couldn't find " + name + ", attempting to load..." );
				loadMesh( gl, name );
				
				// Look up again after loading. loadMesh stores either the parsed mesh or a
				// placeholder under this name.
				result = meshes.get( name );
			}
			
			lastName = name;
			lastMesh = result;
		}
		
		return result;
	}
	
	/**
	 * Names already present are skipped, so an existing Animation is never replaced.
	 */
	private synchronized final void storeMesh( GlApi gl, MeshData mesh )
	{
		// if not loaded yet
		if ( !isLoaded( mesh.name ) )
		{
			// Create the Animation instance
			Animation newMesh = new Animation();
			
			newMesh.setMesh( gl, mesh );
			
			meshes.put( mesh.name, newMesh );
		}
	}
	
	private boolean isLoaded( String name )
	{
		return meshes.containsKey( name );
	}
	
	/**
	 * Returns null when nothing can be opened. A raw resource with this name takes precedence over
	 * the asset "<name>.model".
	 */
	private MeshData readMeshFile( String name )
	{
		InputStream stream = null;
		
		MeshData result = null;
		
		// attempt to open, from raw resources first, then from assets
		try
		{
			Resources res = context.getResources();
			// getIdentifier returns 0 when no raw resource has this name.
			int id = res.getIdentifier( name, "raw", packageName );
			if ( id != 0 )
			{
				stream = res.openRawResource( id );
			}
			else
			{
				stream = res.getAssets().open( name + ".model" );
			}
		}
		catch ( Exception e )
		{
			Log.v( "KF Engine", "MeshManager: ERROR opening " + name );
		}
		
		// If opened properly, attempt to read it in
		if ( result == null && stream != null )
		{
			Log.v( "KF Engine", "MeshManager reading " + name );
			
			result = Animation.parse( name, stream );
			
	        try
	        {
	        	// A failed close is ignored, and the parsed result is still returned.
	        	stream.close();
	        }
	        catch ( IOException e ) { /* ignore */ }
		}
		
		return result;
	}
	
	private synchronized void loadMesh( GlApi gl, String name )
	{
		loadMeshIfAbsent( gl, name );
	}
	
	// Load a mesh unless it is already loaded; fall back to a placeholder if it can't be read
	private synchronized void loadMeshIfAbsent( GlApi gl, String name )
	{
		if ( isLoaded( name ) )
		{
		    Log.v( "KF Engine", "MeshManager: Already loaded " + name );
		}
		
		else
		{
			MeshData mesh = readMeshFile( name );
			
			if ( mesh == null )
			{
				createDefaultMesh( gl, name );
			}
			else
			{
				storeMesh( gl, mesh );
			}
		}
	}
	
	// Create a placeholder mesh (a single triangle)
	private synchronized void createDefaultMesh( GlApi gl, String name )
	{
		float [] positions =
			{
				-1.0f,  0.0f,  -1.0f,
				 0.0f,  0.0f,   1.0f,
				 1.0f,  0.0f,  -1.0f
			};
		
		float [] normals =
			{
				0.0f,  1.0f,  0.0f,
				0.0f,  1.0f,  0.0f,
				0.0f,  1.0f,  0.0f
			};
		
		// The two index triples list the same triangle in opposite windings.
		short indices [] =
			{
				0, 1, 2,
				1, 0, 2
			};
		
		byte [] boneIndices =
			{
				127, 0, 0,
				127, 0, 0,
				127, 0, 0
			};
		
		MeshData mesh = new MeshData( positions, boneIndices, normals, null, indices, 1 );
		
		Animation newMesh = new Animation();
		newMesh.setMesh( gl, mesh );
		// Stored under the requested name, so later lookups of an unreadable file reach the
		// placeholder instead of retrying the read.
		meshes.put( name, newMesh );
	}
	
	
	
	// Set up member variables.
	private Context context;
	private String packageName;
	
	private HashMap<String, Animation> meshes = new HashMap<String, Animation>();
	
	private String lastName = null;
	private Animation lastMesh = null;
}
