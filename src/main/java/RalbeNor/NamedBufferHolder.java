/*
 * Struct with four string buffers, of which only the last is exposed, read back as a string.
 */
package RalbeNor;

public class NamedBufferHolder extends StructBase
{
    private ByteBuffer first = new ByteBuffer();
    private ByteBuffer second = new ByteBuffer();
    private ByteBuffer third = new ByteBuffer();
    private ByteBuffer last = new ByteBuffer();

    public String getLast()
    {
        return last.getString();
    }
}
