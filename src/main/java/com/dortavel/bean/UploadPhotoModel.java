/*
 * Serializable holder for a photo upload: an object id, the photo content carried as a string, and
 * a photo path, each with a getter and setter.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class UploadPhotoModel implements Serializable {
	private String ObjectId;

	private String PhotoStr;
	private String PhotoPath;
	public String getPhotoPath() {
		return PhotoPath;
	}

	public void setPhotoPath(String photoPath) {
		PhotoPath = photoPath;
	}

	public String getObjectId() {
		return ObjectId;
	}

	public void setObjectId(String objectId) {
		ObjectId = objectId;
	}

	public String getPhotoStr() {
		return PhotoStr;
	}

	public void setPhotoStr(String photoStr) {
		PhotoStr = photoStr;
	}
}
