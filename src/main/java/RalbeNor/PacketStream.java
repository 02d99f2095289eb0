/*
 * Streams the body of one OpenPGP packet. writer() wraps an OutputStream as the ByteOutput that
 * the base class writes chunks to. reader() parses the header octet and then fills the buffer from
 * the body through readLimited. IOExceptions from either stream come out as CodecExceptions via
 * call and run; these need no throws clause, so CodecException is unchecked.
 */
package RalbeNor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An OpenPGP packet body of one tag, streamed through ChunkedCodecStream: writer() writes the new
 * format with partial body lengths or the old format with an indeterminate length; reader() reads
 * the packet header and then the body with readBytes until -1.
 */
class PacketStream extends ChunkedCodecStream
{
	private final int tag;

	public PacketStream(int tag)
	{
		this.tag = tag;
	}

	public static PacketStream writer(int tag, boolean newFormat, OutputStream out)
	{
		PacketStream packet = new PacketStream(tag);
		packet.setNewFormat(newFormat);
		packet.setOutput(new ByteOutput()
		{
			public boolean isWritable() { return true; }
			public void writeBytes(byte[] buffer, int length) { run(() -> out.write(buffer, 0, length)); }
			public void flush() { run(out::flush); }
			// finish only flushes, so out stays open for whoever owns it.
			public void finish(boolean force) { run(out::flush); }
		});
		return packet;
	}

	/** Reads the packet header octet (and an old-format length) from in. */
	public static PacketStream reader(InputStream in) throws CodecException
	{
		ByteInput input = new ByteInput()
		{
			public int readByte() { return call(in::read); }
			public int readBytes(byte[] buffer, int length) { return call(() -> in.read(buffer, 0, length)); }
		};
		int first = input.readByte();
		// A -1 before any octet means the stream was empty; it is reported with code 105.
		if (first < 0) throw new CodecException(105, ByteUtils.errorMessage(105));
		// Bit 7 must be set and bit 6 picks the format. For example, 0xC2 is new format with tag 2
		// (the low six bits), and 0x89 is old format with tag 2 (bits 5-2) and length type 1.
		if ((first & 0x80) == 0) throw new CodecException("Not an OpenPGP packet header: " + first);
		boolean newFormat = (first & 0x40) != 0;
		PacketStream packet = new PacketStream(newFormat ? first & 0x3f : (first >> 2) & 0x0f);
		packet.setNewFormat(newFormat);
		packet.setInput(input);
		if (newFormat)
		{
			// In the new format the body length comes from the chunk lengths the base class reads,
			// starting from a limit of 0 with more chunks pending.
			packet.setMoreChunks(true);
			packet.setLimit(0);
		}
		else if ((first & 3) == 3) packet.setLimit(-1);
		else
		{
			long length = 0;
			// Length types 0, 1 and 2 read 1, 2 or 4 big-endian octets (1 << type). Type 3 was
			// already set to -1, the indeterminate length.
			for (int i = 0; i < 1 << (first & 3); i++)
			{
				int b = input.readByte();
				if (b < 0) throw new CodecException(105, ByteUtils.errorMessage(105));
				length = length << 8 | b;
			}
			packet.setLimit(length);
		}
		return packet;
	}

	@Override
	public int getPacketTag()
	{
		return tag;
	}

	@Override
	protected void flushBlock() throws CodecException
	{
		writeChunk(buffer, bufferLimit);
		bufferLimit = 0;
	}

	@Override
	protected void fillBuffer() throws CodecException
	{
		int n = readLimited(buffer, BUFFER_SIZE);
		bufferPos = 0;
		// A negative count means the body has ended; it is stored as an empty buffer rather than a
		// negative limit.
		bufferLimit = n < 0 ? 0 : n;
	}

	private interface IoCall
	{
		int call() throws IOException;
	}

	private interface IoRun
	{
		void run() throws IOException;
	}

	private static int call(IoCall c)
	{
		try
		{
			return c.call();
		}
		catch (IOException e)
		{
			throw new CodecException(e);
		}
	}

	private static void run(IoRun r)
	{
		call(() -> { r.run(); return 0; });
	}
}
