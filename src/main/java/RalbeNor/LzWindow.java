package RalbeNor;

/**
 * The sliding window of an LZ77 match finder: fillWindow copies input in, movePos advances the read
 * position, and bytes that cannot be searched yet stay pending until more input or setFinishing.
 */
abstract class LzWindow
{
	final int keepSizeBefore;
	final int keepSizeAfter;
	final int matchLenMax;
	final int niceLen;
	final byte[] buf;
	int readPos = -1;
	private int readLimit = -1;
	private boolean finishing = false;
	private int writePos = 0;
	private int pendingSize = 0;

	LzWindow(int dictSize, int extraSizeBefore, int extraSizeAfter, int niceLen, int matchLenMax)
	{
		keepSizeBefore = extraSizeBefore + dictSize;
		keepSizeAfter = extraSizeAfter + matchLenMax;
		buf = new byte[keepSizeBefore + keepSizeAfter + Math.min(dictSize / 2 + (256 << 10), 512 << 20)];
		this.niceLen = niceLen;
		this.matchLenMax = matchLenMax;
	}

	/** Subtracts offset from every position, clamping at 0. */
	static void normalize(int[] positions, int offset)
	{
		for (int i = 0; i < positions.length; i++)
			positions[i] = positions[i] <= offset ? 0 : positions[i] - offset;
	}

	/** Copies up to len bytes of in into the window and returns how many it took. */
	public int fillWindow(byte[] in, int off, int len)
	{
		if (readPos >= buf.length - keepSizeAfter)
		{
			int moveOffset = (readPos + 1 - keepSizeBefore) & ~15;
			System.arraycopy(buf, moveOffset, buf, 0, writePos - moveOffset);
			readPos -= moveOffset;
			readLimit -= moveOffset;
			writePos -= moveOffset;
		}
		if (len > buf.length - writePos) len = buf.length - writePos;
		System.arraycopy(in, off, buf, writePos, len);
		writePos += len;
		if (writePos >= keepSizeAfter) readLimit = writePos - keepSizeAfter;
		processPendingBytes();
		return len;
	}

	/** No more input follows: the rest of the window may be searched. */
	public void setFinishing()
	{
		readLimit = writePos - 1;
		finishing = true;
		processPendingBytes();
	}

	public boolean hasEnoughData(int alreadyReadLen)
	{
		return readPos - alreadyReadLen < readLimit;
	}

	int movePos(int requiredForFlushing, int requiredForFinishing)
	{
		++readPos;
		int avail = writePos - readPos;
		if (avail < requiredForFlushing && (avail < requiredForFinishing || !finishing))
		{
			++pendingSize;
			avail = 0;
		}
		return avail;
	}

	private void processPendingBytes()
	{
		if (pendingSize > 0 && readPos < readLimit)
		{
			readPos -= pendingSize;
			int pending = pendingSize;
			pendingSize = 0;
			skipBytes(pending);
		}
	}

	public abstract Matches getMatches();

	public abstract void skipBytes(int amount);
}
