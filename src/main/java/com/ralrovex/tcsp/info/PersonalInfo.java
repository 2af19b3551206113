/*
 * Declares two private string fields, a user name and a rebate, with no accessors.
 */
package com.ralrovex.tcsp.info;

public class PersonalInfo {
	private String usrName;
	private String usrRebate;
}
