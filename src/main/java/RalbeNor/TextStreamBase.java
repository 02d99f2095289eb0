package RalbeNor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base of the stream components: run() reads the input (an InputStream, or the source text) in
 * chunks of chunkSize bytes and hands them to writeBytes; the written data is collected in
 * writeBuffer and each full buffer, and the rest at the end, raises a progress event on the
 * EventSink. The data travels with the event when WriteToProgressEvent is set. While run() works
 * the state is 2 (busy).
 */
public abstract class TextStreamBase extends ComponentBase
{
    static final byte[] DEFAULT_BUFFER = Constants.EMPTY_BYTES;
    private static final int DEFAULT_CHUNK_SIZE = 4096;

    protected EventSink eventSink;
    protected int state;
    protected InputStream inputStream;
    protected String separator = File.separator;
    protected byte[] writeBuffer = DEFAULT_BUFFER;
    protected int writeCount;
    protected int chunkSize;
    private String sourceText;
    private boolean writeToProgressEvent;
    private long processed;

    /** source is the input: an InputStream or a String. */
    protected TextStreamBase(Object source)
    {
        if (source instanceof InputStream) inputStream = (InputStream) source;
        else if (source instanceof String) sourceText = (String) source;
    }

    public boolean isWriteToProgressEvent()
    {
        return writeToProgressEvent;
    }

    public void setWriteToProgressEvent(String value)
    {
        writeToProgressEvent = StringUtil.toBoolean(value, false);
    }

    protected void raise(int code, String message) throws CodecException
    {
        throw new CodecException(code, message);
    }

    protected String normalize(String value)
    {
        return value == null ? "" : value.trim();
    }

    public void setSourceText(String sourceText) throws CodecException
    {
        this.sourceText = sourceText;
        this.inputStream = null;
    }

    public void setInputStream(InputStream stream)
    {
        inputStream = stream;
    }

    protected void closeReader()
    {
    }

    public abstract void writeBytes(byte[] bytes, int offset, int length);

    /** Copies length bytes of data from offset into buf after count, raising a progress event for each full buffer. */
    protected void writeBuffered(byte[] data, int offset, int length, byte[] buf, int count)
    {
        int pos = 0;
        while (pos < length)
        {
            int n = Math.min(length - pos, buf.length - count);
            System.arraycopy(data, offset + pos, buf, count, n);
            pos += n;
            count += n;
            if (count == buf.length)
            {
                emit(buf, count);
                count = 0;
            }
        }
        writeCount = count;
    }

    /** Reads the whole input through writeBytes; returns the number of bytes read. */
    public long run() throws CodecException
    {
        InputStream in = inputStream != null ? inputStream
                : new ByteArrayInputStream(sourceText == null ? DEFAULT_BUFFER : sourceText.getBytes(StandardCharsets.UTF_8));
        int size = chunkSize > 0 ? chunkSize : DEFAULT_CHUNK_SIZE;
        byte[] chunk = new byte[size];
        writeBuffer = new byte[size];
        writeCount = 0;
        processed = 0;
        long total = 0;
        state = 2;
        try
        {
            for (int n; (n = in.read(chunk)) > 0; total += n)
            {
                writeBytes(chunk, 0, n);
            }
            if (writeCount > 0) emit(writeBuffer, writeCount);
            writeCount = 0;
        }
        catch (IOException e)
        {
            throw new CodecException(e);
        }
        finally
        {
            state = 0;
        }
        return total;
    }

    private void emit(byte[] buf, int count)
    {
        processed += count;
        if (eventSink == null) return;
        byte[] data = null;
        if (writeToProgressEvent)
        {
            data = new byte[count];
            System.arraycopy(buf, 0, data, 0, count);
        }
        eventSink.progress(processed, data);
    }
}
