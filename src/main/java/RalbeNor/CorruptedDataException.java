package RalbeNor;

/** The LZMA2 input is malformed or corrupt. */
public class CorruptedDataException extends LzmaIOException
{
	public CorruptedDataException()
	{
		super("Compressed data is corrupt");
	}
}
