/*
 * Callback interface that receives informational messages as plain strings.
 */
package RalbeNor;

public interface MessageListener
{
    public void onMessage(String informationalMessage);
}
