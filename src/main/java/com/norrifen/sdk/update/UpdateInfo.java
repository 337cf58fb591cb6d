/*
 * A plain mutable holder in which every field is written only by its setter and read only by its
 * getter, with no checks, defaults or derived values. Each offered version sits beside the
 * installed one in a parallel field (versionName and currentVersionName, appVersionCode and
 * currentAppVersionCode), and the class itself never compares them.
 */
package com.norrifen.sdk.update;

/**
 * One entry of an update XML (firmware per product, or the app), with the version now installed.
 */
public class UpdateInfo {
	/**
	 * Null until setProduct is called; none of the String fields has a default value.
	 */
	private String product;
	private String fileName;
	private String versionName;
	private String currentVersionName;
	/**
	 * Holds 0 until set, so an unset code cannot be told apart from a real version code of 0.
	 */
	private int appVersionCode;
	private int currentAppVersionCode;
	private String downloadUrl;
	private String introduction;
	private String appName;

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getCurrentVersionName() {
		return currentVersionName;
	}

	public void setCurrentVersionName(String currentVersionName) {
		this.currentVersionName = currentVersionName;
	}

	public int getAppVersionCode() {
		return appVersionCode;
	}

	public void setAppVersionCode(int appVersionCode) {
		this.appVersionCode = appVersionCode;
	}

	public int getCurrentAppVersionCode() {
		return currentAppVersionCode;
	}

	public void setCurrentAppVersionCode(int currentAppVersionCode) {
		this.currentAppVersionCode = currentAppVersionCode;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
