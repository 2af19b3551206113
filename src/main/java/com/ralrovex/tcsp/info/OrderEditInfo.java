/*
 * Order-screen state that adds the item count, unit price and the delivery, invoice and payment
 * choices to the inherited address fields.
 */
package com.ralrovex.tcsp.info;

/**
 * 订单编辑界面的订单内容：收货地址（AddressInfo 的字段）、数量、单价及配送/发票/支付方式
 */
public class OrderEditInfo extends AddressInfo {
	/**
	 * Starts at 1; OrderTest expects the order screen never to show fewer than one item.
	 */
	private int amount = 1;
	private double proSellPrice;
	private String deliveryMode;
	private String invoiceCategory;
	private String payMode;

	/**
	 * Empty strings keep joins such as province + city + area from printing null; postcode and id
	 * still start as null.
	 */
	public OrderEditInfo() {
		// 未取得地址时显示为空
		setProvince("");
		setCity("");
		setArea("");
		setName("");
		setPhone("");
		setDriveInfo("");
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public double getProSellPrice() {
		return proSellPrice;
	}

	public void setProSellPrice(double proSellPrice) {
		this.proSellPrice = proSellPrice;
	}

	/**
	 * The three mode fields have setters only; nothing in this class reads them back.
	 */
	public void setDeliveryMode(String deliveryMode) {
		this.deliveryMode = deliveryMode;
	}

	public void setInvoiceCategory(String invoiceCategory) {
		this.invoiceCategory = invoiceCategory;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}
}
