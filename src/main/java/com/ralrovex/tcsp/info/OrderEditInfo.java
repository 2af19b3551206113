package com.ralrovex.tcsp.info;

/**
 * 订单编辑界面的订单内容：收货地址、数量、单价及配送/发票/支付方式
 */
public class OrderEditInfo {
	private int amount = 1;
	private double proSellPrice;
	private String province = "";
	private String city = "";
	private String area = "";
	private String name = "";
	private String phone = "";
	private String driveInfo = "";
	private String deliveryMode;
	private String invoiceCategory;
	private String payMode;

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

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDriveInfo() {
		return driveInfo;
	}

	public void setDriveInfo(String driveInfo) {
		this.driveInfo = driveInfo;
	}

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
