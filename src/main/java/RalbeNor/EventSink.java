package RalbeNor;

/**
 * Receives the progress events of a TextStreamBase component.
 */
public interface EventSink
{
    /**
     * Called after each chunk: bytesProcessed counts all bytes so far; data is the chunk when
     * WriteToProgressEvent is set, else null.
     */
    void progress(long bytesProcessed, byte[] data);
}
