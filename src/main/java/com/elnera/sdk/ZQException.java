package com.elnera.sdk;

/**
 * SDK异常类
 * 
 */
public class ZQException extends Exception {

	private static final long serialVersionUID = 475022994858770424L;

	/** 错误码 */
	private int statusCode = -1;

	public ZQException() {
		super();
	}

	/**
	 * ZQException
	 *
	 * @param statusCode
	 */
	public ZQException(int statusCode) {
		super();
		this.statusCode = statusCode;
	}

	/**
	 * ZQException
	 *
	 * @param cause
	 */
	public ZQException(Exception cause) {
		super(cause);
	}

	/**
	 * ZQException
	 *
	 * @param msg
	 */
	public ZQException(String msg) {
		super(msg);
	}

	/**
	 * ZQException
	 *
	 * @param msg
	 * @param statusCode
	 */
	public ZQException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	/**
	 * ZQException
	 *
	 * @param msg
	 * @param cause
	 */
	public ZQException(String msg, Exception cause) {
		super(msg, cause);
	}

	/**
	 * ZQException
	 *
	 * @param msg
	 * @param cause
	 * @param statusCode
	 */
	public ZQException(String msg, Exception cause, int statusCode) {
		super(msg, cause);
		this.statusCode = statusCode;
	}

	/**
	 * @param message
	 * @param cause
	 */
	public ZQException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public ZQException(Throwable cause) {
		super(cause);
	}

	/**
	 * 获取错误码
	 * 
	 * @return int
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * 设置错误码
	 * 
	 * @param statusCode
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
