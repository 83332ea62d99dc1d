/*
 * The input rules the login screens' toasts state: account 4-32 letters, digits or underscores
 * starting with a letter or digit; password 6-32 of the same; an 11-digit mobile number from 1.
 */
package com.elnera.sdk.util;

public class RegisterCheck {
	public static boolean isAccountNameUseful(String name) {
		return name.matches("[A-Za-z0-9]\\w{3,31}");
	}

	public static boolean isPwdUseful(String pwd) {
		return pwd.matches("\\w{6,32}");
	}

	public static boolean isEmail(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isMobileNO(String phone) {
		return phone.matches("1\\d{10}");
	}
}
