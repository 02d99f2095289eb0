package RalbeNor;

import java.io.IOException;

/** I/O error of the LZMA2 decoder. */
public class LzmaIOException extends IOException
{
	public LzmaIOException(String message)
	{
		super(message);
	}
}
