/*
 * Serializable user message with its type, timestamps, content, linked object and club ids, count,
 * read flag, detail and status, all set at once by the constructor and changed through setters.
 * Equality and hashing both cover every field and both turn null strings into the text "null", so
 * equal messages always give equal hashes. Natural ordering puts messages newest first by creation
 * time, then by higher type.
 */
package com.quaririx.ilepoints.model;

import java.io.Serializable;

public class Message implements Serializable, Comparable<Message> {
	private static final long serialVersionUID = 1L;
	/**
	 * 信息id
	 */
	private int idUserMessage;
	/**
	 * 信息类型
	 */
	private int type;
	/**
	 * 创建信息时间
	 */
	private long createDate;
	/**
	 * 信息更新时间
	 */
	private long updateDate;
	/**
	 * 新信息内容
	 */
	private String content;
	/**
	 * 信息关联对象id
	 */
	private String objectId;
	/**
	 * 关联对象id
	 */
	private String clubId;
	private String count;
	/**
	 * 标示信息是否已读
	 */
	private boolean read;
	/**
	 * 信息描述
	 */
	private String detail;
	/**
	 * 状态
	 */
	private int status;

	/**
	 * Takes every field in declaration order; nothing is checked, so null strings are stored as
	 * given.
	 */
	public Message(int idUserMessage, int type, long createDate,
			long updateDate, String content, String objectId, String clubId,
			String count, boolean read, String detail,int status) {
		this.idUserMessage = idUserMessage;
		this.type = type;
		this.createDate = createDate;
		this.updateDate = updateDate;
		this.content = content;
		this.objectId = objectId;
		this.clubId = clubId;
		this.count = count;
		this.read = read;
		this.detail = detail;
		this.status = status;
	}

	public int getIdUserMessage() {
		return idUserMessage;
	}

	public void setIdUserMessage(int idUserMessage) {
		this.idUserMessage = idUserMessage;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public long getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getClubId() {
		return clubId;
	}

	public void setClubId(String clubId) {
		this.clubId = clubId;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public boolean equals(Object o) {
		// Every field takes part, so two messages that differ only in read state are not equal.
		// A null string field compares as the text "null", as in hashCode.
		if (!(o instanceof Message)) {
			return false;
		}
		Message message = (Message) o;
		return idUserMessage == message.idUserMessage
				&& type == message.type
				&& createDate == message.createDate
				&& updateDate == message.updateDate
				&& String.valueOf(content).equals(String.valueOf(message.content))
				&& String.valueOf(objectId).equals(String.valueOf(message.objectId))
				&& String.valueOf(clubId).equals(String.valueOf(message.clubId))
				&& String.valueOf(count).equals(String.valueOf(message.count))
				&& read == message.read
				&& String.valueOf(detail).equals(String.valueOf(message.detail))
				&& status == message.status;
	}

	/**
	 * Hashes one string built from every field in constructor order; a null string field adds the
	 * text "null", matching how equals treats it, so equal messages share a hash.
	 */
	@Override
	public int hashCode() {
		String in = String.valueOf(idUserMessage) + String.valueOf(type)
				+ String.valueOf(createDate) + String.valueOf(updateDate)
				+ content + objectId + clubId + count + String.valueOf(read)
				+ detail + String.valueOf(status);
		return in.hashCode();
	}

	/**
	 * Sorts descending: a larger createDate comes first, and on equal createDate the larger type
	 * comes first. For example, createDate 200 against 100 returns -1, so the 200 message sorts
	 * ahead; equal dates with types 3 and 1 also return -1 for the type 3 message. Messages equal
	 * in both keys return 0 whatever their other fields hold.
	 */
	@Override
	public int compareTo(Message another) {
		int result = 0;
		if (getCreateDate() > another.getCreateDate()) {
			result = -1;
		} else if (getCreateDate() < another.getCreateDate()) {
			result = 1;
		} else if (getType() > another.getType()) {
			result = -1;
		} else if (getType() < another.getType()) {
			result = 1;
		} else {
			result = 0;
		}
		return result;
	}

}
