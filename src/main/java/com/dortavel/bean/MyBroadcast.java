/*
 * Describes one broadcast entry with sender id, message, location, creation time and two int flags
 * for received and commented. It is not Serializable, and CreatedDate is returned as stored,
 * without the time conversion that MyRoute applies.
 */
package com.dortavel.bean;

public class MyBroadcast {
	private String BroadcastCustomerId;
	
	public String getBroadcastCustomerId() {
		return BroadcastCustomerId;
	}

	public void setBroadcastCustomerId(String broadcastCustomerId) {
		BroadcastCustomerId = broadcastCustomerId;
	}

	/**
	 * Kept as an int, not a boolean; getIsReceived and isReceived both return it unchanged.
	 */
	private int IsReceived;

	public int getIsReceived() {
		return IsReceived;
	}

	private String MessageContent;
	private String CreatedDate;

	public int getHasCommented() {
		return HasCommented;
	}

	private String Id;
	
	/**
	 * An int flag that both getHasCommented and isHasCommented return unchanged.
	 */
	private int HasCommented;// 是否评论

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getLocationName() {
		return LocationName;
	}

	public void setLocationName(String locationName) {
		LocationName = locationName;
	}

	public String getMessageContent() {
		return MessageContent;
	}

	public void setMessageContent(String messageContent) {
		MessageContent = messageContent;
	}

	private String LocationName;// 地点

	public String getCreatedDate() {
		return CreatedDate;
	}

	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}

	public int isHasCommented() {
		return HasCommented;
	}

	public void setHasCommented(int hasCommented) {
		HasCommented = hasCommented;
	}

	public int isReceived() {
		return IsReceived;
	}

	public void setIsReceived(int isReceived) {
		IsReceived = isReceived;
	}

}
