/*
 * Keeps one user's registration and login state in static fields, which every caller and every
 * instance share, and reads and writes them only through static getters and setters. The QQ login
 * flow sets the user name and login result here. It then reads the result, id, user name and token
 * back to pass them to the SDK callback.
 */
package com.elnera.sdk.entity;

/** 
 * 功能：保存用户信息的实体类.<br> 
 */
public class Users {
	/**
	 * Each field starts as an empty string or false, so a read before any set gives "" or false
	 * rather than null.
	 */
	static String reg_Username = "";
	static String reg_Password = "";
	static String login_userName = "";
	static String login_id = "";
	static String login_passWord = "";
	static String login_tocken = "";
	static String validateCode = "";
	static String phone = "";
	static String email = "";
	static boolean reg_Result = false;
	static boolean login_Result = false;
		
	public static String getEmail() {
		return email;
	}

	public static boolean getLogin_Result() {
		return login_Result;
	}

	public static String getLogin_id() {
		return login_id;
	}

	public static String getLogin_passWord() {
		return login_passWord;
	}

	public static String getLogin_tocken() {
		return login_tocken;
	}

	public static String getLogin_userName() {
		return login_userName;
	}

	public static String getPhone() {
		return phone;
	}

	public static String getReg_Password() {
		return reg_Password;
	}

	public static String getReg_Username() {
		return reg_Username;
	}

	public static String getValidateCode() {
		return validateCode;
	}

	public static boolean isReg_Result() {
		return reg_Result;
	}

	public static void setEmail(String email) {
		Users.email = email;
	}

	public static void setLoginResult(boolean login_Result) {
		Users.login_Result = login_Result;
	}

	public static void setLogin_id(String login_id) {
		Users.login_id = login_id;
	}

	public static void setLogin_passWord(String login_passWord) {
		Users.login_passWord = login_passWord;
	}

	public static void setLogin_tocken(String login_tocken) {
		Users.login_tocken = login_tocken;
	}

	public static void setLogin_userName(String login_userName) {
		Users.login_userName = login_userName;
	}

	public static void setPhone(String phone) {
		Users.phone = phone;
	}

	public static void setReg_Password(String reg_Password) {
		Users.reg_Password = reg_Password;
	}

	public static void setReg_Result(boolean reg_Result) {
		Users.reg_Result = reg_Result;
	}

	public static void setReg_Username(String reg_Username) {
		Users.reg_Username = reg_Username;
	}

	public static void setValidateCode(String validateCode) {
		Users.validateCode = validateCode;
	}

	/**
	 * The new object carries no data of its own, because all state is in the static fields;
	 * callers still have to read it through the static getters.
	 */
	public Users elneRaSDK_GetUserInfo(){
		return new Users();
	}
}
