/*
 * Plain data holder for six string fields with matching getters and setters and no other logic.
 */
package com.elneren.shixipc.bean;

public class OsMode {
	/**
	 * Every field starts as an empty string, so a getter returns null only if its setter was given
	 * null.
	 */
	private String OsName = "";
	private String OsID = "";
	private String OsSe = "";
	private String OsPoint = "";
	private String OsPath = "";

	private String OsDate = "";

	public String getOsDate() {
		return OsDate;
	}

	public void setOsDate(String osDate) {
		OsDate = osDate;
	}

	public String getOsName() {
		return OsName;
	}

	public void setOsName(String osName) {
		OsName = osName;
	}

	public String getOsID() {
		return OsID;
	}

	public void setOsID(String osID) {
		OsID = osID;
	}

	public String getOsSe() {
		return OsSe;
	}

	public void setOsSe(String osSe) {
		OsSe = osSe;
	}

	public String getOsPoint() {
		return OsPoint;
	}

	public void setOsPoint(String osPoint) {
		OsPoint = osPoint;
	}

	public String getOsPath() {
		return OsPath;
	}

	public void setOsPath(String osPath) {
		OsPath = osPath;
	}

}
