/*
 * Uploads an ETC1 image into the GL_TEXTURE_2D currently bound, using static GLES10 calls, so a
 * context must be current. It asks GL for its compressed formats; when ETC1 is among them the
 * compressed data goes up as is, otherwise it is decoded to RGB on the CPU and uploaded
 * uncompressed.
 */
package valrarix._engine20;

import android.opengl.ETC1;
import android.opengl.ETC1Util;
import android.opengl.GLES10;
import android.opengl.GLES11Ext;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TextureUploader {
	
	public static void uploadTexture(ETC1Util.ETC1Texture etc1Texture) {
		int width = etc1Texture.getWidth();
		int height = etc1Texture.getHeight();
		Buffer buffer = etc1Texture.getData();
		// Twenty slots hold the format count first; when the device reports more, say 25, the
		// array is replaced by one of 25 before the formats are read.
		int[] compressionFormats = new int[20];
		GLES10.glGetIntegerv(GLES10.GL_NUM_COMPRESSED_TEXTURE_FORMATS, compressionFormats, 0);
		int compressionCount = compressionFormats[0];
		boolean hasETC1 = false;
		if (compressionCount > compressionFormats.length) {
			compressionFormats = new int[compressionCount];
		}
		GLES10.glGetIntegerv(GLES10.GL_COMPRESSED_TEXTURE_FORMATS, compressionFormats, 0);
		for (int i = 0; i < compressionCount; i++) {
			if (compressionFormats[i] == GLES11Ext.GL_ETC1_RGB8_OES) {
				hasETC1 = true;
				break;
			}
		}
		
		if (hasETC1) {
			GLES10.glCompressedTexImage2D(GLES10.GL_TEXTURE_2D, 0, GLES11Ext.GL_ETC1_RGB8_OES, width, height, 0, buffer.remaining(), buffer);
		} else {
			// No hardware ETC1 support: decode to 3-byte RGB pixels
			int stride = 3 * width;
			// Three bytes per pixel: a 64 by 64 image gives a stride of 192 and 12288 bytes. A
			// direct buffer in native order is what GL reads from.
			ByteBuffer decoded = ByteBuffer.allocateDirect(stride * height).order(ByteOrder.nativeOrder());
			ETC1.decodeImage(buffer, decoded, width, height, 3, stride);
			GLES10.glTexImage2D(GLES10.GL_TEXTURE_2D, 0, GLES10.GL_RGB, width, height, 0, GLES10.GL_RGB, GLES10.GL_UNSIGNED_BYTE, decoded);
		}
	}
}
