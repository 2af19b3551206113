/*
 * Plain holder for three strings, tid, rid and a file name, each null until its setter is called.
 */
package com.ralrovex.tcsp.info;

public class IconEntity {
	private String tid;
	private String rid;
	private String filename;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

}
