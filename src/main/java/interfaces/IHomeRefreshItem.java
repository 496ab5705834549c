/*
 * Three no-argument refresh callbacks, one each for items, calls and chat.
 */
package interfaces;

public interface IHomeRefreshItem
{
    public void OnUpdateRefreshItem();
    public void OnUpdateRefreshCalls();
    public void OnUpdateRefreshChat();
}
