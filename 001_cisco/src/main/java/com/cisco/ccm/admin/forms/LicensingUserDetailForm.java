package com.cisco.ccm.admin.forms;

import java.util.ArrayList;

/**
 * The license usage of one end user, as LicensingUserDetailFormHandler.select fills it: the
 * license lines, the license tier, licenses (in blocks of ten units), devices, the mobility
 * (EM) and single number reach (SNR) flags, and the TelePresence Room licenses and devices.
 */
public class LicensingUserDetailForm extends BaseItemForm {
	private String userName;
	private String licenseType;
	private int licenses;
	private int devices;
	private boolean em;
	private boolean snr;
	private int telePresence;
	private int telePresenceDevices;
	private ArrayList licenseUserBeanList;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	public int getLicenses() {
		return licenses;
	}

	public void setLicenses(int licenses) {
		this.licenses = licenses;
	}

	public int getDevices() {
		return devices;
	}

	public void setDevices(int devices) {
		this.devices = devices;
	}

	public boolean isEm() {
		return em;
	}

	public void setEm(boolean em) {
		this.em = em;
	}

	public boolean isSnr() {
		return snr;
	}

	public void setSnr(boolean snr) {
		this.snr = snr;
	}

	public int getTelePresence() {
		return telePresence;
	}

	public void setTelePresence(int telePresence) {
		this.telePresence = telePresence;
	}

	public int getTelePresenceDevices() {
		return telePresenceDevices;
	}

	public void setTelePresenceDevices(int telePresenceDevices) {
		this.telePresenceDevices = telePresenceDevices;
	}

	public ArrayList getLicenseUserBeanList() {
		return licenseUserBeanList;
	}

	public void setLicenseUserBeanList(ArrayList licenseUserBeanList) {
		this.licenseUserBeanList = licenseUserBeanList;
	}
}
