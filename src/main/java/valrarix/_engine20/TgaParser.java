package valrarix._engine20;

import android.opengl.GLES20;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads an uncompressed true-colour TGA (image type 2, 24 or 32 bits, either row order) into RGB or
 * RGBA pixels, bottom row first, as glTexImage2D takes them.
 */
final class TgaParser
{
	int width;
	int height;
	int format;
	ByteBuffer pixels;
	
	TgaParser( InputStream in ) throws IOException
	{
		DataInputStream data = new DataInputStream( in );
		int idLength = data.readUnsignedByte();
		int colorMapType = data.readUnsignedByte();
		int imageType = data.readUnsignedByte();
		
		// The other 15 header bytes: colour map spec, origin, size, depth and descriptor.
		StreamBuffer header = new StreamBuffer( this );
		data.readFully( header.buffer.array() );
		header.buffer.order( ByteOrder.LITTLE_ENDIAN );
		width = header.buffer.getShort( 9 ) & 0xffff;
		height = header.buffer.getShort( 11 ) & 0xffff;
		int depth = header.buffer.get( 13 ) & 0xff;
		header.flags = header.buffer.get( 14 ) & 0xff;
		
		if ( imageType != 2 || colorMapType != 0 || ( depth != 24 && depth != 32 ) )
		{
			throw new IOException( "Unsupported TGA: type " + imageType + ", depth " + depth );
		}
		data.skipBytes( idLength );
		
		int bytesPerPixel = depth / 8;
		format = ( bytesPerPixel == 4 ) ? GLES20.GL_RGBA : GLES20.GL_RGB;
		header.stride = width * bytesPerPixel;
		byte[] source = new byte[ header.stride * height ];
		data.readFully( source );
		
		// Descriptor bit 5 set means the first row is the top one.
		boolean topFirst = ( header.flags & 0x20 ) != 0;
		pixels = ByteBuffer.allocateDirect( source.length ).order( ByteOrder.nativeOrder() );
		for ( int row = 0; row < height; ++row )
		{
			int start = ( topFirst ? height - 1 - row : row ) * header.stride;
			for ( int i = start; i < start + header.stride; i += bytesPerPixel )
			{
				// BGR(A) to RGB(A)
				pixels.put( source[ i + 2 ] ).put( source[ i + 1 ] ).put( source[ i ] );
				if ( bytesPerPixel == 4 ) pixels.put( source[ i + 3 ] );
			}
		}
		pixels.position( 0 );
	}
}
