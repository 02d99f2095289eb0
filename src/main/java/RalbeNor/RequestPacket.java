package RalbeNor;

/**
 * An SSH packet being built: its message type (RFC 4253 section 6) and the length and offset of
 * its payload.
 */
class RequestPacket
{
    private int length;
    private int offset;
    private byte type;

    public void setLength(int length)
    {
        this.length = length;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    public void setType(byte type)
    {
        this.type = type;
    }
}
