/*
 * Callbacks for a plain refresh and a layout refresh that carries a boolean flag.
 */
package interfaces;

public interface IContactRefresh
{
    public void OnRefreshListener();
    public void OnRefreshLayout(boolean refreshToken);
}
