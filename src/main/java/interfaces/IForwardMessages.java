/*
 * Callback that passes the RecentChats entry chosen as a forward target.
 */
package interfaces;

import model.RecentChats;

public interface IForwardMessages
{
    public void OnClickListenerItem(RecentChats recentChats);
}
