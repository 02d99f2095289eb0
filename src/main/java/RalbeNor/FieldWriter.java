package RalbeNor;

/** Sink of FieldBase.writeTo; ByteBuffer is one. */
interface FieldWriter
{
	void write(byte[] data, int length) throws CodecException;
}
