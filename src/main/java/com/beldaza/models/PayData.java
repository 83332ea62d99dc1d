/*
 * Mutable holder for one payment order with no checks: fields are set one at a time, an unset
 * number stays 0 and an unset string stays null, and userBalance, vipLevel, noticeUrl and
 * createTime have setters only.
 */
package com.beldaza.models;

/** An order to pay: amount in fen, game money, order, product and user fields. */
public class PayData {
	/**
	 * As an int of fen it tops out at 2147483647, that is 21,474,836.47 yuan.
	 */
	private int amount;
	/**
	 * Count of game money, kept apart from amount, which is in fen.
	 */
	private int gameMoneyAmount;
	/**
	 * The game's own order id, held apart from ptOrderId.
	 */
	private String gameOrderId;
	private String productId;
	private String productName;
	private String userId;
	private String ptOrderId;
	private String userBalance;
	private String vipLevel;
	private String noticeUrl;
	private long createTime;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getGameMoneyAmount() {
		return gameMoneyAmount;
	}

	public void setGameMoneyAmount(int gameMoneyAmount) {
		this.gameMoneyAmount = gameMoneyAmount;
	}

	public String getGameOrderId() {
		return gameOrderId;
	}

	public void setGameOrderId(String gameOrderId) {
		this.gameOrderId = gameOrderId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPtOrderId() {
		return ptOrderId;
	}

	public void setPtOrderId(String ptOrderId) {
		this.ptOrderId = ptOrderId;
	}

	public void setUserBalance(String userBalance) {
		this.userBalance = userBalance;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
