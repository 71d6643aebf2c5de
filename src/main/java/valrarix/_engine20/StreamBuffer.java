/*
 * Holds per-stream state for a TgaParser: a 15-byte heap buffer plus position and layout counters.
 */
package valrarix._engine20;

import java.nio.ByteBuffer;

final class StreamBuffer {
	StreamBuffer(TgaParser owner) {
		this.owner = owner;
		this.buffer = ByteBuffer.allocate(15);
	}
	
	final TgaParser owner;
	ByteBuffer mappedBuffer;
	ByteBuffer buffer;
	int offset;
	int length;
	int count;
	int flags;
	int stride;
}
