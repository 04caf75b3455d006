/*
 * Holds one release's details (deploy time, Android download address, illustration text and
 * version number) as plain strings, with a getter and setter for each and a toString that prints
 * all four.
 */
package com.ixlador.Lyra.entity;

/**
 * 版本实体类
 * 
 *
 */
public class VersionEntity {
	
	private String deployTime;
	
	private String androidDownloadUrl;
	
	private String illustration;
	
	/**
	 * Kept as text; nothing in this class parses or compares version numbers, so ordering releases
	 * is left to whoever reads it.
	 */
	private String versionNumber;

	public String getDeployTime() {
		return deployTime;
	}

	public void setDeployTime(String deployTime) {
		this.deployTime = deployTime;
	}

	public String getIllustration() {
		return illustration;
	}
	
	public String getAndroidDownloadUrl() {
		return androidDownloadUrl;
	}

	public void setAndroidDownloadUrl(String androidDownloadUrl) {
		this.androidDownloadUrl = androidDownloadUrl;
	}

	public void setIllustration(String illustration) {
		this.illustration = illustration;
	}

	public String getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	@Override
	public String toString() {
		return "VersionEntity [deployTime=" + deployTime
				+ ", androidDownloadUrl=" + androidDownloadUrl
				+ ", illustration=" + illustration + ", versionNumber="
				+ versionNumber + "]";
	}
	
}
