/*
 * Pairs an int type code with a ChatItem; with no constructor, they start at 0 and null until set.
 */
package model;

public class ForwardItem {

    int Type;
    ChatItem chatItem;


    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public ChatItem getChatItem() {
        return chatItem;
    }

    public void setChatItem(ChatItem chatItem) {
        this.chatItem = chatItem;
    }
}
