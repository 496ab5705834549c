/*
 * Callback that reports a refresh together with a checkUpdate flag.
 */
package interfaces;

public interface IAPPermission
{
    public void OnRefreshListener(boolean checkUpdate);
}
