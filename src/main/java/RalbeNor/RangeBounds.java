/*
 * Struct holding a lower and an upper bound, each kept in its own byte buffer and read or written
 * as a string through the matching getter and setter.
 */
package RalbeNor;

class RangeBounds extends StructBase
{
    private ByteBuffer lower = new ByteBuffer();
    private ByteBuffer upper = new ByteBuffer();

    public RangeBounds()
    {
    }

    public String getLower()
    {
        return lower.getString();
    }

    public void setLower(String lowerBound)
    {
        lower.setString(lowerBound);
    }

    public String getUpper()
    {
        return upper.getString();
    }

    public void setUpper(String upperBound)
    {
        upper.setString(upperBound);
    }
}
