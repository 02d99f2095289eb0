package RalbeNor;

/**
 * Takes the data of a component chunk by chunk.
 */
public interface ChunkWriter
{
    void writeBytes(byte[] bytes, int offset, int length);
}
