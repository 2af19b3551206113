/*
 * One row of the region tree used by the zone picker: id, name, depth level, whether it has
 * children, whether it is expanded, and a string flag.
 */
package com.ralrovex.tcsp.info;

public class ZoneInfo {
	private int id;
	private String name;
	private int level;
	private boolean hasChild;
	/**
	 * Per-row display state; OrderTest shows that collapsing a province also leaves its cities
	 * collapsed when it reopens.
	 */
	private boolean expand;
	private String flag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

}
