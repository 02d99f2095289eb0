/*
 * Decodes one Snappy raw block from a stream. readHeader must run first to take the varint length.
 * read then pulls every remaining byte, replays the literal and copy elements into a
 * GrowableByteBuffer capped at that length, and copies the result out. Truncation, a bad element
 * or a length mismatch raises CodecException.
 */
package RalbeNor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one Snappy raw block (a varint uncompressed length, then literal and copy elements) into a
 * GrowableByteBuffer.
 */
class BlockDecompressor
{
	private final InputStream in;
	private int uncompressedLength;

	public BlockDecompressor(InputStream in)
	{
		this.in = in;
	}

	/** Reads the varint uncompressed length that starts the block. */
	public void readHeader() throws IOException
	{
		int value = 0;
		// At most five 7-bit groups are read, low group first; for example, bytes 0xAC 0x02 give
		// 0x2C | 2<<7 = 300.
		for (int shift = 0; shift < 35; shift += 7)
		{
			int b = in.read();
			if (b < 0) throw new CodecException("Snappy format error, truncated length");
			value |= (b & 0x7f) << shift;
			if (b < 0x80)
			{
				uncompressedLength = value;
				return;
			}
		}
		throw new CodecException("Snappy format error, invalid length");
	}

	public int getUncompressedLength()
	{
		return uncompressedLength;
	}

	/** Decodes the rest of the block into out and returns the number of bytes decoded. */
	public int read(byte[] out) throws IOException
	{
		byte[] src = in.readAllBytes();
		GrowableByteBuffer writer = new GrowableByteBuffer();
		writer.setLimit(uncompressedLength);
		int ip = 0;
		while (ip < src.length)
		{
			int tag = src[ip++] & 0xff;
			int kind = tag & 3;
			if (kind == 0)
			{
				int len = tag >>> 2;
				// Lengths 60 to 63 mean the real length minus one follows in 1 to 4 little-endian
				// bytes; for example, 61 reads two bytes.
				if (len >= 60)
				{
					int n = len - 59;
					if (ip + n > src.length) throw corrupt();
					len = (int)littleEndian(src, ip, n);
					ip += n;
				}
				len++;
				if (len <= 0 || len > src.length - ip) throw corrupt();
				// Either write call succeeding is enough; the block counts as corrupt only when
				// both fail.
				if (!writer.writeChunk(src, ip, len, src.length - ip) && !writer.write(src, ip, len)) throw corrupt();
				ip += len;
			}
			else
			{
				int n = kind == 1 ? 1 : kind == 2 ? 2 : 4;
				if (ip + n > src.length) throw corrupt();
				long offset = littleEndian(src, ip, n);
				int len = (tag >>> 2) + 1;
				// A one-byte-offset copy takes offset bits 8-10 from the top three tag bits and
				// length minus 4 from the three bits above the kind; for example, tag 0x2D gives
				// length 3+4 = 7 and high offset bits 1.
				if (kind == 1)
				{
					offset |= (tag >>> 5) << 8;
					len = ((tag >>> 2) & 7) + 4;
				}
				ip += n;
				if (offset > Integer.MAX_VALUE || !writer.copyMatch((int)offset, len)) throw corrupt();
			}
		}
		// The decoded total must match the header length exactly, neither shorter nor longer.
		if (writer.available() != uncompressedLength) throw corrupt();
		return writer.read(out, 0, uncompressedLength);
	}

	private static long littleEndian(byte[] b, int off, int n)
	{
		long v = 0;
		// Walking from the last byte back leaves the first byte lowest.
		for (int i = n - 1; i >= 0; i--) v = v << 8 | b[off + i] & 0xff;
		return v;
	}

	private static CodecException corrupt()
	{
		return new CodecException("Snappy format error, corrupt block");
	}
}
