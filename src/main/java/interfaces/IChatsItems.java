/*
 * Callback that asks an implementer to refresh the view for one Chats item.
 */
package interfaces;

import model.Chats;

public interface IChatsItems {
    public void onRefreshItem(Chats Chats);
}
