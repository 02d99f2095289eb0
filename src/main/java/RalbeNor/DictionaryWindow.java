package RalbeNor;

import java.io.DataInputStream;
import java.io.IOException;

import org.tukaani.xz.ArrayCache;
import org.tukaani.xz.lz.LZDecoder;

/**
 * The LZMA2 dictionary: a circular window of decoded bytes, backed by the xz library's LZDecoder
 * (org.tukaani:xz 1.12; its lz package is public but not exported API, so the version is pinned).
 */
class DictionaryWindow
{
	final LZDecoder lz;

	public DictionaryWindow(int dictSize, byte[] presetDict)
	{
		lz = new LZDecoder(dictSize, presetDict, ArrayCache.getDummyCache());
	}

	public void reset()
	{
		lz.reset();
	}

	public void setLimit(int outMax)
	{
		lz.setLimit(outMax);
	}

	public boolean hasPending()
	{
		return lz.hasPending();
	}

	public void copyUncompressed(DataInputStream in, int len) throws IOException
	{
		lz.copyUncompressed(in, len);
	}

	public int flush(byte[] out, int outOff)
	{
		return lz.flush(out, outOff);
	}
}
