/*
 * Mutable record of one game role in which every field, level included, is a String that stays
 * null until set.
 */
package com.beldaza.models;

/** A game role as the game reports it: server, role id and name, level and party. */
public class PlayerData {
	/**
	 * Server number as text, next to the display name in serverName.
	 */
	private String serverNo;
	private String serverName;
	private String roleId;
	/**
	 * Held as text, so levels compare as strings unless parsed: "9" sorts after "10".
	 */
	private String level;
	private String roleName;
	private String partyName;

	public String getServerNo() {
		return serverNo;
	}

	public void setServerNo(String serverNo) {
		this.serverNo = serverNo;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getPartyName() {
		return partyName;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}
}
