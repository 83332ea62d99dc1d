package com.beldaza.models;

/** A channel login: the account id, its session data and the platform id (extData). */
public class LoginData {
	private String userId;
	private String sessionId;
	private String extData;
	private String username;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getExtData() {
		return extData;
	}

	public void setExtData(String extData) {
		this.extData = extData;
	}

	public String getUsername() {
		return username;
	}
}
