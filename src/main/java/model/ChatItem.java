package model;

/**
 * The chat entry a ForwardItem or a FlasherChatAdapter is given; nothing reads a field of it.
 */
public class ChatItem {
}
