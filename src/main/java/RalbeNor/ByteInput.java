package RalbeNor;

/** Byte source of the packet streams: readByte gives -1 at the end. */
interface ByteInput
{
	int readByte() throws CodecException;

	/** Reads up to length bytes into buffer; -1 at the end. */
	int readBytes(byte[] buffer, int length) throws CodecException;
}
