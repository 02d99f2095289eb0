package RalbeNor;

/**
 * The output of the current line, gathered over chunks so that a prompt split across chunks still
 * matches; advance drops the complete lines once a chunk holding a line break is handled.
 */
class LineBuffer
{
    private final ByteBuffer buffer = new ByteBuffer();

    void append(byte[] data)
    {
        buffer.append(data);
    }

    byte[] contents()
    {
        return buffer.toArray();
    }

    /** When data holds a line break, drops everything up to the last line break of the buffer. */
    void advance(byte[] data)
    {
        if (lastNewline(data, data.length) < 0) return;
        int last = lastNewline(buffer.array(), buffer.size());
        if (last >= 0) buffer.discard(last + 1);
    }

    static boolean endsWith(byte[] data, byte[] suffix)
    {
        if (suffix.length > data.length) return false;
        for (int i = 0; i < suffix.length; i++)
        {
            if (data[data.length - suffix.length + i] != suffix[i]) return false;
        }
        return true;
    }

    private static int lastNewline(byte[] data, int length)
    {
        for (int i = length - 1; i >= 0; i--)
        {
            if (data[i] == '\n') return i;
        }
        return -1;
    }
}
