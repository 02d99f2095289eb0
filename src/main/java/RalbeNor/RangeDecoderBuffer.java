package RalbeNor;

import java.io.DataInputStream;
import java.io.IOException;

import org.tukaani.xz.ArrayCache;
import org.tukaani.xz.rangecoder.RangeDecoderFromBuffer;

/** Holds the compressed bytes of one LZMA2 chunk for the range decoder (xz library). */
class RangeDecoderBuffer
{
	final RangeDecoderFromBuffer rc;

	public RangeDecoderBuffer(int inputSizeMax)
	{
		rc = new RangeDecoderFromBuffer(inputSizeMax, ArrayCache.getDummyCache());
	}

	public void prepareInput(DataInputStream in, int len) throws IOException
	{
		rc.prepareInputBuffer(in, len);
	}

	public boolean isFinished()
	{
		return rc.isFinished();
	}
}
