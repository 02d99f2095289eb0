package RalbeNor;

import java.io.IOException;

import org.tukaani.xz.lzma.LZMADecoder;

/** LZMA decoder of one LZMA2 chunk (xz library), writing into the dictionary window. */
class LzmaDecoder
{
	private final LZMADecoder lzma;

	public LzmaDecoder(DictionaryWindow window, RangeDecoderBuffer in, int lc, int lp, int pb)
	{
		lzma = new LZMADecoder(window.lz, in.rc, lc, lp, pb);
	}

	public void decode() throws IOException
	{
		lzma.decode();
	}

	public void reset()
	{
		lzma.reset();
	}
}
