/*
 * Carries one order row for display: id, title, thumbnail url, status label, total amount, item
 * count, action button label and a delivery address. ParseJsonUtil.getOrderDataList fills every
 * field except the address from server JSON, and keeps all values as strings exactly as received.
 * The class declares Parcelable, with describeContents returning 0.
 */
package com.ralrovex.tcsp.info;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderDetailInfo implements Parcelable {
	private AddressInfo addrInfo;
	private String orderID;
	/**
	 * Label for the order's action button, set by the parser from the BTN_ACTION_ constants
	 * according to payment and shipping status.
	 */
	private String dynamicBtnText;
	
	private String orderTitle;
	private String orderThumbUrl;
	//订单状态
	private String orderTradeStates;
	private String orderSumAmount;
	private String orderProCount;
	public AddressInfo getAddrInfo() {
		return addrInfo;
	}
	public void setAddrInfo(AddressInfo addrInfo) {
		this.addrInfo = addrInfo;
	}
	public String getOrderID() {
		return orderID;
	}
	
	public String getDynamicBtnText() {
		return dynamicBtnText;
	}
	public void setDynamicBtnText(String dynamicBtnText) {
		this.dynamicBtnText = dynamicBtnText;
	}
	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
	
	public String getOrderThumbUrl() {
		return orderThumbUrl;
	}
	public void setOrderThumbUrl(String orderThumbUrl) {
		this.orderThumbUrl = orderThumbUrl;
	}
	public String getOrderTradeStates() {
		return orderTradeStates;
	}
	public void setOrderTradeStates(String orderTradeStates) {
		this.orderTradeStates = orderTradeStates;
	}
	public String getOrderSumAmount() {
		return orderSumAmount;
	}
	public void setOrderSumAmount(String orderSumAmount) {
		this.orderSumAmount = orderSumAmount;
	}
	public String getOrderProCount() {
		return orderProCount;
	}
	public void setOrderProCount(String orderProCount) {
		this.orderProCount = orderProCount;
	}
	
	public String getOrderTitle() {
		return orderTitle;
	}
	public void setOrderTitle(String orderTitle) {
		this.orderTitle = orderTitle;
	}
	@Override
	public int describeContents() {
		// Zero means the parcel holds no special objects such as file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	
}
