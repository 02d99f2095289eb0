package RalbeNor;

/** Byte sink of the packet streams. */
interface ByteOutput
{
	boolean isWritable();

	void writeBytes(byte[] buffer, int length) throws CodecException;

	void flush() throws CodecException;

	/** Ends the output; force also finishes the sink below. */
	void finish(boolean force) throws CodecException;
}
