package RalbeNor;

class EscapeSequenceFilter
{
    private ByteBuffer buffer = new ByteBuffer();
    private boolean inEscape = false;
    private int segmentStart = 0;
    private boolean inQuotes = false;

    private static final byte[] OSC_TITLE_0_PREFIX = new byte[] { (byte)']', (byte)'0', (byte)';'};
    private static final byte[] OSC_TITLE_2_PREFIX = new byte[] { (byte)']', (byte)'2', (byte)';'};

    public byte[] filter(byte[] input)
    {
        ByteBuffer result = new ByteBuffer();

        segmentStart = 0;

        for(int index = 0; index < input.length; index++)
        {
            if (inEscape)
            {
                buffer.write(input[index]);

                if (handleByte(input[index]))
                {
                    segmentStart = index + 1;
                    resetState(false);
                }
            }
            else if (input[index] == (byte)'\u001B')
            {
                result.append(input, segmentStart, index - segmentStart);
                resetState(true);
            }
        }

        if (!inEscape)
        {
            result.append(input, segmentStart, input.length - segmentStart);
        }

        return result.toArray();
    }

    private boolean handleByte(byte value)
    {
        if (value == (byte)'"')
        {
            inQuotes = !inQuotes;
        }

        if (inQuotes)
        {
            return false;
        }

        if (buffer.startsWith(OSC_TITLE_0_PREFIX) || buffer.startsWith(OSC_TITLE_2_PREFIX))
        {
            return (value == (byte)'\u0007');
        }

        String seqName = "";

        switch (value)
        {
            case (byte)'c':
                if (matchesPrefix("c"))
                    seqName = "Reset Device";
                else if (matchesPrefix("[c"))
                    seqName = "Query Device Code";
                else if (hasNumericParams())
                    seqName = "Report Device Code";
                break;

            case (byte)'n':
                if (matchesPrefix("[5n"))
                    seqName = "Query Device Status";
                if (matchesPrefix("[0n"))
                    seqName = "Report Device OK";
                if (matchesPrefix("[3n"))
                    seqName = "Report Device Failure";
                if (matchesPrefix("[6n"))
                    seqName = "Query Cursor Position";
                break;
            case (byte)'R':
                if (hasNumericParams())
                    seqName = "Report Cursor Position";
                break;

            case (byte)'h':
                if (matchesPrefix("[7h"))
                    seqName = "Enable Line Wrap";
                else if(matchesPrefix("[?12h"))
                    seqName = "Text Cursor Enable Blinking";
                else if (matchesPrefix("[?25h"))
                    seqName = "Text Cursor Enable Mode Show";
                break;
            case (byte)'l':
                if (matchesPrefix("[7l"))
                    seqName = "Disable Line Wrap";
                else if(matchesPrefix("[?12l"))
                    seqName = "Text Cursor Disable Blinking";
                else if (matchesPrefix("[?25l"))
                    seqName = "Text Cursor Enable Mode Hide";
                break;
            case (byte)'(':
                if (matchesPrefix("("))
                    seqName = "Font Set G0";
                break;
            case (byte)')':
                if (matchesPrefix(")"))
                    seqName = "Font Set G1";
                break;
            case (byte)'H':
                if (matchesPrefix("H"))
                    seqName = "Set Tab";
                else if (hasNumericParams())
                    seqName = "Cursor Home";
                break;
            case (byte)'A':
                if (hasNumericParams())
                    seqName = "Cursor Up";
                break;
            case (byte)'B':
                if (hasNumericParams())
                    seqName = "Cursor Down";
                break;
            case (byte)'C':
                if (hasNumericParams())
                    seqName = "Cursor Forward";
                break;
            case (byte)'D':
                if (matchesPrefix("D"))
                    seqName = "Scroll Down";
                else if (hasNumericParams())
                    seqName = "Cursor Backward";
                break;
            case (byte)'f':
                if (hasNumericParams())
                    seqName = "Force Cursor Position";
                break;
            case (byte)'s':
                if (matchesPrefix("[s"))
                    seqName = "Save Cursor";
                break;
            case (byte)'u':
                if (matchesPrefix("[u"))
                    seqName = "Unsave Cursor";
                break;
            case (byte)'7':
                if (!matchesPrefix("7"))
                    return false;
                seqName = "Save Cursor & Attrs";
                break;
            case (byte)'8':
                if (!matchesPrefix("8"))
                    return false;
                seqName = "Restore Cursor & Attrs";
                break;
            case (byte)'r':
                if (matchesPrefix("[r"))
                    seqName = "Scroll Screen";
                else if (hasNumericParams())
                    seqName = "Scroll Screen";
                break;
            case (byte)'M':
                if (matchesPrefix("M"))
                    seqName = "Scroll Up";
                break;
            case (byte)'g':
                if (matchesPrefix("[g"))
                    seqName = "Clear Tab";
                else if (matchesPrefix("[3g"))
                    seqName = "Clear All Tabs";
                break;
            case (byte)'K':
                if (matchesPrefix("[K"))
                    seqName = "Erase End of Line";
                else if (matchesPrefix("[1K"))
                    seqName = "Erase Start of Line";
                else if (matchesPrefix("[2K"))
                    seqName = "Erase Line";
                break;
            case (byte)'J':
                if (matchesPrefix("[J"))
                    seqName = "Erase Down";
                else if (matchesPrefix("[1J"))
                    seqName = "Erase Up";
                else if (matchesPrefix("[2J"))
                    seqName = "Erase Screen";
                break;
            case (byte)'i':
                if (matchesPrefix("[i"))
                    seqName = "Print Screen";
                else if (matchesPrefix("[1i"))
                    seqName = "Print Line";
                else if (matchesPrefix("[4i"))
                    seqName = "Stop Print Log";
                else if (matchesPrefix("[5i"))
                    seqName = "Start Print Log";
                break;

            case (byte)'p':
                break;
            case (byte)'m':
                if (hasNumericParams())
                    seqName = "Set Attribute Mode";
                break;
            case (byte)'X':
                if (hasNumericParams())
                    seqName = "Erase Character";
                break;
            default:
                return false;
        }

        if (seqName.length() == 0)
        {
            seqName = "Unknown Escape sequence '" + buffer.getString() + "'";
        }

        onSequence(seqName);
        return true;
    }

    private boolean hasNumericParams()
    {
        byte[] value = buffer.toArray();

        if (value[0] != (byte)'[')
        {
            return false;
        }

        String[] parts = ByteUtils.split(ByteUtils.slice(value, 1, value.length - 1), ";");

        if (parts.length <= 0)
        {
            return false;
        }

        // the individual parameters are not examined
        for(int index = 0; index < parts.length; index++)
        {
        }

        return true;
    }

    private void onSequence(String seqName)
    {
        // recognized sequences are only stripped, not acted upon
    }

    private boolean matchesPrefix(String prefix)
    {
        if (buffer.size() != prefix.length())
        {
            return false;
        }

        return ByteUtils.equalsBytes(buffer.toArray(), ByteUtils.toBytes(prefix));
    }

    private void resetState(boolean inEscape)
    {
        buffer.reset();
        this.inEscape = inEscape;
        this.inQuotes = false;
    }
}
