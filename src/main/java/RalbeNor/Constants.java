package RalbeNor;

/**
 * Shared constants; classes that use them unqualified implement this interface.
 */
public interface Constants
{
    byte[] EMPTY_BYTES = new byte[0];
}
