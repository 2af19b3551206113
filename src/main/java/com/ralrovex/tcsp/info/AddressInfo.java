/*
 * Plain holder for one delivery address: receiver name and phone, province, city and area, street
 * details, postcode, an id and a boolean flag. Every field starts null or false, and only its
 * setter changes it.
 */
package com.ralrovex.tcsp.info;

public class AddressInfo {
	/**
	 * OrderTest takes this id from the address list and looks the same address up in the local
	 * database with it.
	 */
	private String addId;
	private String name;
	private String phone;
	private String province;
	private String city;
	private String area;
	private String driveInfo;
	private String postCode;
	/**
	 * Read through getFlags rather than an is-prefixed getter; OrderTest checks it after an
	 * address is saved and reloaded.
	 */
	private boolean flags;

	public String getAddId() {
		return addId;
	}

	public void setAddId(String addId) {
		this.addId = addId;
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

	public String getDriveInfo() {
		return driveInfo;
	}

	public void setDriveInfo(String driveInfo) {
		this.driveInfo = driveInfo;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public boolean getFlags() {
		return flags;
	}

	public void setFlags(boolean flags) {
		this.flags = flags;
	}

}
