/*
 * Plain data holder for one row of the alias recent-chats list: who the chat is with, their
 * picture and status, the last message with its timestamp, the unread count and the typing and
 * message-status flags. The two constructors differ in coverage: the seven-argument one leaves
 * type at 0, is_typing false and msg_status null, so callers that need those must use the
 * ten-argument form or the setters.
 */
package alias.code.model;

public class AliasRecentChats 
{
	
	String username;
	String pic_url;
	String status;
	String last_message;
	long date;
	int unread_count;
	/**
	 * Set only by the ten-argument constructor or setType; otherwise it stays 0.
	 */
	int type;

	boolean is_typing;
	
	String msg_status;
	String alias;

	

	public String getAlias() {
		return alias;
	}



	public void setAlias(String alias) {
		this.alias = alias;
	}



	public String getMsg_status() {
		return msg_status;
	}



	public void setMsg_status(String msg_status) {
		this.msg_status = msg_status;
	}



	/**
	 * The getter is named after the field rather than following the getIs_typing pattern of its
	 * setter, so reflection or bean-style tools will not pair the two.
	 */
	public boolean is_typing() {
		return is_typing;
	}



	public void setIs_typing(boolean is_typing) {
		this.is_typing = is_typing;
	}



	/**
	 * Fills the basic row fields only; type, is_typing and msg_status keep their Java defaults.
	 */
	public AliasRecentChats(String username, String pic_url, String status,
			String last_message, long date, int unread_count,String alias) {
		super();
		this.username = username;
		this.pic_url = pic_url;
		this.status = status;
		this.last_message = last_message;
		this.date = date;
		this.unread_count = unread_count;
		this.alias=alias;
		
	}

	public int getType() {
		return type;
	}



	public void setType(int type) {
		this.type = type;
	}



	/**
	 * Sets every field, so it is the form to use when rebuilding a row that shows typing or
	 * delivery state.
	 */
	public AliasRecentChats(String username, String pic_url, String status,
			String last_message, long date, int unread_count, int type,
			boolean is_typing, String msg_status,String alias) {
		super();
		this.username = username;
		this.pic_url = pic_url;
		this.type=type;
		this.is_typing=is_typing;
		this.status = status;
		this.last_message = last_message;
		this.date = date;
		this.msg_status=msg_status;
		this.unread_count = unread_count;
		this.alias=alias;
	}

	public String getUsername() {
		return username;
	}



	public void setUsername(String username) {
		this.username = username;
	}



	public String getPic_url() {
		return pic_url;
	}



	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}



	public String getStatus() {
		return status;
	}



	public void setStatus(String status) {
		this.status = status;
	}



	public String getLast_message() {
		return last_message;
	}



	public void setLast_message(String last_message) {
		this.last_message = last_message;
	}



	public long getDate() {
		return date;
	}



	public void setDate(long date) {
		this.date = date;
	}



	public int getUnread_count() {
		return unread_count;
	}



	public void setUnread_count(int unread_count) {
		this.unread_count = unread_count;
	}

	
}
