/*
 * Stand-in for the game SDK's purchase.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {
	private String cpUserInfo, cpOrderId, productCode;
	private int count;

	public void setCpUserInfo(String cpUserInfo) { this.cpUserInfo = cpUserInfo; }
	public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }
	public void setProductCode(String productCode) { this.productCode = productCode; }
	public void setCount(int count) { this.count = count; }

	@Override
	public String toString() {
		return "cpUserInfo=" + cpUserInfo + " cpOrderId=" + cpOrderId + " productCode=" + productCode + " count=" + count;
	}
}
