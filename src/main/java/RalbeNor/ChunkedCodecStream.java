package RalbeNor;

/**
 * Buffers bytes for reading and writing. In the new format it re-cuts output into chunks of at most
 * BUFFER_SIZE bytes, each preceded by a length header, after one leading header.
 */
abstract class ChunkedCodecStream extends RangeCoderBase implements ByteInput, ByteOutput
{
	public ChunkedCodecStream()
	{
		limit = 0;
		moreChunks = false;
		input = null;
		headerPending = true;
		output = null;
		this.buffer = new byte[BUFFER_SIZE];
		this.bufferPos = 0;
		this.bufferLimit = 0;
		this.pending.reset();
	}

	@Override
	public boolean isWritable()
	{
		return true;
	}

	public abstract int getPacketTag();

	public void setLimit(long limit)
	{
		// Every negative limit becomes -1, which means unlimited: readLimited only clamps when the
		// limit is 0 or more.
		if (limit < 0) limit = -1;
		this.limit = limit;
	}

	public void setMoreChunks(boolean value)
	{
		moreChunks = value;
	}

	public void setInput(ByteInput input)
	{
		this.input = input;
	}

	public void setOutput(ByteOutput output)
	{
		this.output = output;
	}

	protected long getLimit()
	{
		return limit;
	}

	protected boolean hasMoreChunks()
	{
		return moreChunks;
	}

	protected boolean hasInput()
	{
		return input != null;
	}

	protected boolean hasOutput()
	{
		return output != null;
	}

	@Override
	public int readByte() throws CodecException
	{
		int retVal = -1;
		if (bufferPos >= bufferLimit)
		{
			fillBuffer();
			// fillBuffer signals end of data by leaving bufferLimit at 0.
			if (bufferLimit == 0) return retVal;
		}
		return buffer[bufferPos++] & 0xff;
	}

	@Override
	public int readBytes(byte[] buffer, int length) throws CodecException
	{
		// The first byte goes through readByte, so an empty source returns -1 rather than 0. Later
		// reads may return fewer than length bytes at end of data.
		int b = readByte();
		if (b == -1) return b;
		buffer[0] = (byte)b;
		int remaining = length - 1;
		int outPos = 1;
		while (remaining > 0)
		{
			if (this.bufferPos >= bufferLimit)
			{
				fillBuffer();
				if (bufferLimit == 0) return outPos;
			}
			int available = remaining < bufferLimit - this.bufferPos ? remaining : bufferLimit - this.bufferPos;
			ByteUtils.copy(this.buffer, this.bufferPos, buffer, outPos, available);
			remaining -= available;
			this.bufferPos += available;
			outPos += available;
		}
		return outPos;
	}

	public void rewind()
	{
		bufferPos = 0;
	}

	@Override
	public void writeBytes(byte[] buffer, int length) throws CodecException
	{
		int srcPos = 0;
		int remaining = length;
		while (remaining > 0)
		{
			// The buffer is flushed only when full, so a partial buffer waits for flush or finish.
			if (bufferLimit  >= BUFFER_SIZE) flush();
			int available = ByteUtils.min(remaining, BUFFER_SIZE - bufferLimit);
			ByteUtils.copy(buffer, srcPos, this.buffer, bufferLimit, available);
			bufferLimit += available;
			srcPos += available;
			remaining -= available;
		}
	}

	@Override
	public void flush() throws CodecException
	{
		flushBlock();
		output.flush();
	}

	@Override
	public void finish(boolean force) throws CodecException
	{
		flush();
		// Holds at most BUFFER_SIZE bytes, written as the final chunk with the last-chunk flag
		// off.
		onStart();
		if (pending.size() > 0)
		{
			ByteBuffer header = new ByteBuffer();
			encodeLength(header, pending.size(), false);
			output.writeBytes(header.toArray(), header.size());
			output.writeBytes(pending.toArray(), pending.size());
			pending.reset();
		}
		if (force) output.finish(force);
	}

	protected abstract void fillBuffer() throws CodecException;

	protected int readLimited(byte[] buffer, int length) throws CodecException
	{
		if (this.input == null)
			throw new CodecException(105, ByteUtils.errorMessage(105));
		while (hasMoreChunks() && getLimit() == 0) readHeaderFromInput();
		if (getLimit() >= 0)
			length = length < getLimit() ? length : (int)getLimit();
		if (length <= 0) return -1;
		int count = input.readBytes(buffer, length);
		if (count < 0) return count;
		if (getLimit() >= 0)
		{
			setLimit(getLimit() - count);
			// Reads the next header as soon as the chunk is used up.
			if (getLimit() == 0) readHeaderFromInput();
		}
		return count;
	}

	protected abstract void flushBlock() throws CodecException;

	protected void onStart() throws CodecException
	{
	}

	protected void writeChunk(byte[] chunk, int length) throws CodecException
	{
		// The leading header and the getDataArray bytes go out once, before the first chunk. In
		// the new format those bytes join pending, so they are counted inside a chunk.
		if (headerPending)
		{
			ByteBuffer header = new ByteBuffer();
			writeHeader(header);
			output.writeBytes(header.toArray(), header.size());
			pending.reset();
			if (isNewFormat()) pending.write(getDataArray(), getDataLength());
			else output.writeBytes(getDataArray(), getDataLength());
			headerPending = false;
		}
		if (isNewFormat())
		{
			pending.write(chunk, length);
			// The check is strictly greater, so up to BUFFER_SIZE bytes stay pending for finish.
			// For example, 300000 pending bytes emit two chunks of 131072 and keep 37856.
			while (pending.size() > BUFFER_SIZE)
			{
				ByteBuffer header = new ByteBuffer();
				encodeLength(header, BUFFER_SIZE, true);
				output.writeBytes(header.toArray(), header.size());
				output.writeBytes(pending.toArray(), BUFFER_SIZE);
				pending.discard(BUFFER_SIZE);
			}
		}
		else output.writeBytes(chunk, length);
	}

	protected final static int BUFFER_SIZE = 131072; // 128 KB
	
	// Reads the next chunk header from the input and sets the remaining chunk size.
	private void readHeaderFromInput() throws CodecException
	{
		if (isNewFormat() && hasMoreChunks() && hasInput())
		{
			byte[] header = new byte[5];
			int headerPos = 0;
			int nextByte = input.readByte();
			if (nextByte < 0) throw new CodecException(105, ByteUtils.errorMessage(105));
			header[headerPos++] = (byte)nextByte;
			// The first call gives how many more header bytes follow. The array holds 5, so that
			// count must not exceed 4. The second call decodes the full size.
			long size = readSize(header, isNewFormat(), true);
			for (int i = 0; i < size; i++)
			{
				int next = input.readByte();
				if (next < 0) throw new CodecException(105, ByteUtils.errorMessage(105));
				header[i + 1] = (byte)next;
			}
			setLimit(readSize(header, isNewFormat(), false));
			setMoreChunks(isPartialLength(header[0]));
		}
	}

	private void writeHeader(ByteBuffer header)
	{
		// In the new format the top two bits are set and the low six carry the tag: 5 gives
		// 0xC5. Otherwise bit 7 is set, the tag's low four bits sit in bits 2 to 5 and the
		// low two bits are set: 5 gives 0x97.
		if (isNewFormat()) header.write((byte)(((0x80 | 0x40 | (getPacketTag() & 0x3f)) & 0xff)));
		else header.write((byte)(((0x80 | ((getPacketTag() & 0x0f) << 2) | 3) & 0xff)));
	}

	private long limit;
	private boolean moreChunks;
	private ByteInput input;
	private boolean headerPending;
	private ByteOutput output;
	protected byte[] buffer;
	protected int bufferPos;
	protected int bufferLimit;
	private ByteBuffer pending = new ByteBuffer();
}
