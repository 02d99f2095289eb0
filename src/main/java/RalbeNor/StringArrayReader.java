/*
 * Record reader that returns the value in column 0 converted to a string array.
 */
package RalbeNor;

class StringArrayReader extends RecordReader
{
    public String[] getStringArray()
    {
        return toStringArray(getValue(0));
    }
}
