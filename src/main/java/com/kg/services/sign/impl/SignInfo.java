/*
 * Holds the settings of one seal that the caller fills in: the key and seal serial numbers, the
 * signing-server URL, the seal type, the picture bytes and extension, the printed size, and the
 * seal, unit and user names. It only stores and returns these values. Nothing is checked or
 * converted, so the sizes stay strings.
 */
package com.kg.services.sign.impl;

import com.kg.services.sign.ISignManager.SealType;

/**
 * The seal to stamp, filled by the caller. signWidth and signHeight are in cm; signExt is the picture's extension, e.g. ".png".
 */
public class SignInfo {

	private String keySn;

	private String signSn;

	/**
	 * The tests set this to the signing server's URL for both KEY and SERVER seals.
	 */
	private String keyUrl;

	private SealType sealType;

	private String signExt;

	/**
	 * The setter keeps the caller's array itself, so changing that array afterwards also changes
	 * this SignInfo.
	 */
	private byte[] signData;

	/**
	 * Kept as text, for example "3" in the tests; nothing here parses it.
	 */
	private String signWidth;

	private String signHeight;

	private String signName;

	private String unitName;

	private String userName;

	public String getKeySn() {
		return keySn;
	}

	public void setKeySn(String keySn) {
		this.keySn = keySn;
	}

	public String getSignSn() {
		return signSn;
	}

	public void setSignSn(String signSn) {
		this.signSn = signSn;
	}

	public String getKeyUrl() {
		return keyUrl;
	}

	public void setKeyUrl(String keyUrl) {
		this.keyUrl = keyUrl;
	}

	public SealType getSealType() {
		return sealType;
	}

	public void setSealType(SealType sealType) {
		this.sealType = sealType;
	}

	public String getSignExt() {
		return signExt;
	}

	public void setSignExt(String signExt) {
		this.signExt = signExt;
	}

	public byte[] getSignData() {
		return signData;
	}

	public void setSignData(byte[] signData) {
		this.signData = signData;
	}

	public String getSignWidth() {
		return signWidth;
	}

	public void setSignWidth(String signWidth) {
		this.signWidth = signWidth;
	}

	public String getSignHeight() {
		return signHeight;
	}

	public void setSignHeight(String signHeight) {
		this.signHeight = signHeight;
	}

	public String getSignName() {
		return signName;
	}

	public void setSignName(String signName) {
		this.signName = signName;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
