/*
 * Payment request data made of customer id, transfer password, OpenId and total fee, all strings
 * passed through unchanged.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class PayModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String CustomerId;//用户Id
	private String TransferPassWord;//转账密码
	private String OpenId;
	/**
	 * The amount is held as a String, so no numeric format or range is enforced here, and callers
	 * choose its format.
	 */
	private String TotalFee;

	public String getCustomerId() {
		return CustomerId;
	}

	public void setCustomerId(String customerId) {
		CustomerId = customerId;
	}

	public String getTransferPassWord() {
		return TransferPassWord;
	}

	public void setTransferPassWord(String transferPassWord) {
		TransferPassWord = transferPassWord;
	}

	public String getOpenId() {
		return OpenId;
	}

	public void setOpenId(String openId) {
		OpenId = openId;
	}

	public String getTotalFee() {
		return TotalFee;
	}

	public void setTotalFee(String totalFee) {
		TotalFee = totalFee;
	}

}
