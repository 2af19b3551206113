/*
 * Plain holder for a product's descriptive attributes, such as shelf life, storage method, origin
 * and material, each kept as a raw string with its own getter and setter. Setters store the value
 * as given, with no trimming, parsing or validation. Quantities such as weight or alcohol content
 * therefore stay in whatever text form the source supplied. Any field never set reads back as
 * null.
 */
package com.ralrovex.tcsp.info;

public class ProductDescDetail {
	
	
	/**
	 * Free-text description, kept separate from the single-attribute fields below.
	 */
	private String proDesc;
	
	//商品标准ID
	private String proStandardId;
	
	//商品保质期
	private String   proPL;

	//储存方式
	private String  proStoreMethod;

	//商品产地
	private String proOriginAddr;

	//商品重量
	private String  proWeight;

	//商品生产厂
	private String proFactory;

	//商品口味
	private String  proTaste;

	//商品酒精含量
	private String  proAlcoholContain;

	/**
	 * Stored as given, like the other fields.
	 */
	private String proDetailName;

	//商品包装
	private String proPackage;

	//商品原料
	private String proMaterial;
	/**
	 * Category label, a plain string like the other fields with no link to any category id.
	 */
	private String proCategoryName;
	
	public String getProDesc() {
		return proDesc;
	}
	public void setProDesc(String proDesc) {
		this.proDesc = proDesc;
	}
	
	public String getProCategoryName() {
		return proCategoryName;
	}
	public void setProCategoryName(String proCategoryName) {
		this.proCategoryName = proCategoryName;
	}
	
	public String getProWeight() {
		return proWeight;
	}
	public void setProWeight(String proWeight) {
		this.proWeight = proWeight;
	}
	public String getProOriginAddr() {
		return proOriginAddr;
	}
	public void setProOriginAddr(String proOriginAddr) {
		this.proOriginAddr = proOriginAddr;
	}
	public String getProAlcoholContain() {
		return proAlcoholContain;
	}
	public void setProAlcoholContain(String proAlcoholContain) {
		this.proAlcoholContain = proAlcoholContain;
	}
	public String getProTaste() {
		return proTaste;
	}
	public void setProTaste(String proTaste) {
		this.proTaste = proTaste;
	}
	public String getProPackage() {
		return proPackage;
	}
	public void setProPackage(String proPackage) {
		this.proPackage = proPackage;
	}
	public String getProDetailName() {
		return proDetailName;
	}
	public void setProDetailName(String proDetailName) {
		this.proDetailName = proDetailName;
	}
	public String getProMaterial() {
		return proMaterial;
	}
	public void setProMaterial(String proMaterial) {
		this.proMaterial = proMaterial;
	}
	public String getProStoreMethod() {
		return proStoreMethod;
	}
	public void setProStoreMethod(String proStoreMethod) {
		this.proStoreMethod = proStoreMethod;
	}
	public String getProPL() {
		return proPL;
	}
	public void setProPL(String proPL) {
		this.proPL = proPL;
	}
	
	public String getProStandardId() {
		return proStandardId;
	}
	public void setProStandardId(String proStandardId) {
		this.proStandardId = proStandardId;
	}
	public String getProFactory() {
		return proFactory;
	}
	public void setProFactory(String proFactory) {
		this.proFactory = proFactory;
	}
	
}
