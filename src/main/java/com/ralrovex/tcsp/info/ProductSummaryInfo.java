/*
 * Holds one product list entry as filled by ParseJsonUtil.getProListJson: the JSON keys cid,
 * ctitle, cparame, cdiscountprice, cprice and Rebate, plus the first titleimgs pic, map onto id,
 * name, params, sell price, primary price, rebate and image url. Prices stay strings, exactly as
 * the server sent them.
 */
package com.ralrovex.tcsp.info;

public class ProductSummaryInfo {

	private String proName;
	private String proSellPrice;
	private String  primaryPrice;
	private String proId;
	private String imgUrl;
	private String proParams;
	private String proRebate;
	
	
	public String getProName() {
		return proName;
	}
	public void setProName(String proName) {
		this.proName = proName;
	}
	public String getProSellPrice() {
		return proSellPrice;
	}
	public void setProSellPrice(String proSellPrice) {
		this.proSellPrice = proSellPrice;
	}
	public String getPrimaryPrice() {
		return primaryPrice;
	}
	public void setPrimaryPrice(String primaryPrice) {
		this.primaryPrice = primaryPrice;
	}
	public String getProId() {
		return proId;
	}
	public void setProId(String proId) {
		this.proId = proId;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getProParams() {
		return proParams;
	}
	public void setProParams(String proParams) {
		this.proParams = proParams;
	}
	public String getProRebate() {
		return proRebate;
	}
	public void setProRebate(String proRebate) {
		this.proRebate = proRebate;
	}
	
	
}
