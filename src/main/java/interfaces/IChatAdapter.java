/*
 * Callback that passes back the RecentChats item that was clicked.
 */
package interfaces;

import model.RecentChats;

public interface IChatAdapter
{
    public void onSingeItemClick(RecentChats recentChats);
}
