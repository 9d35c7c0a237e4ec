/*
 * Serializable bean holding one contact's account, names, avatar, subscription and status, plus
 * the last message and its sender; it holds no logic beyond its getters and setters.
 */
package unnamed;

import java.io.Serializable;

public class MessageRecord2 implements Serializable {
	/**
	 * Starts at -1 until setLocalId assigns a row id, so -1 marks a record without one.
	 */
	private int localId = -1; // 本地buddy列表id
	private String account = null; // 好友帐号
	private String nickname = null; // 昵称
	/**
	 * 好友备注
	 */
	private String remark = null; // 好友备注
	private String email = null; // 邮箱
	private String avatarUrl = null; // 头像地址
	private boolean subscribed = false; // 是否订阅
	private String signature = null; // 个性签名
	/**
	 * Starts at 0; setPriority accepts any int with no range check.
	 */
	private int priority = 0; // 优先级
	/**
	 * Starts as an empty string, unlike the other text fields, which start null, so getStatusText
	 * returns non-null until setStatusText(null) is called.
	 */
	private String statusText = ""; // 存储在线信息
	/**
	 * Numeric kind set through setType; this class defines no named values for it.
	 */
	private int type = 0;
	private String lastMessage = null; // 最后一条消息
	private String lastSender = null; // 最后一条消息所在对话者
	/**
	 * Starts at 0; setTimestamp stores whatever long the caller supplies, unchanged.
	 */
	private long timestamp = 0;

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public int getPriority() {
		return priority;
	}

	public void setLocalId(int localId) {
		this.localId = localId;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getRemark() {
		return remark;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAccount() {
		return account;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getNickname() {
		return nickname;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setLastSender(String lastSender) {
		this.lastSender = lastSender;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public String getLastSender() {
		return lastSender;
	}

	public int getLocalId() {
		return localId;
	}

	public long getTimestamp() {
		return timestamp;
	}

}
