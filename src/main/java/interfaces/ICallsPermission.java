/*
 * Callbacks for call items: select with position, long click, and three OnRefreshListener
 * overloads.
 */
package interfaces;

import model.Calls;

public interface ICallsPermission {
    public void onCallItemSelect(int position, Calls calls);

    public void LongClickItemSelect(Calls calls);

    public void OnRefreshListener();

    public void OnRefreshListener(boolean refresh);

    public void OnRefreshListener(Calls call);
}
