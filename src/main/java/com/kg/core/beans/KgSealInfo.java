/*
 * Carries the details of one placed seal: document and signature ids, key and certificate serials,
 * position and image size as strings, its protected fields, and flags for signed state, movability
 * and XML protection. It is a plain bean whose identity rests only on signatureId. Two instances
 * with the same signatureId compare equal and hash alike whatever their other fields hold, so sets
 * and map keys treat them as one seal.
 */
package com.kg.core.beans;

import com.kg.commons.annotations.NoJson;

import java.util.List;

public class KgSealInfo {

	/**
	 * Because the field name already starts with "is", its accessors are isXmlProtected and
	 * setXmlProtected.
	 */
	@NoJson
	private boolean isXmlProtected;

	private String extParam;

	private String extParam1;

	private String extParam2;

	private String documentId;

	private String signatureId;

	private String signatureIp;

	private String keySn;

	private String unitName;

	private String signName;

	private String signSn;

	private String userName;

	private String datetime;

	/**
	 * Position and size values are kept as strings, so this class does no numeric parsing or range
	 * checking on them.
	 */
	private String styleLeft;

	private String styleTop;
	
	private String elemId;

	private String imgWidth;

	private String imgHeight;

	/**
	 * setProtectedData stores the caller's list reference without copying, so later changes to
	 * that list show through getProtectedData.
	 */
	private List<KgProtectedData> protectedData;

	private String appName;

	private String signatureOrder;
	
	/**
	 * Like signed and isXmlProtected, this primitive flag is false until a setter changes it.
	 */
	private boolean enableMove;
	
	private String signText;
	
	private boolean signed;

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public boolean isXmlProtected() {
		return isXmlProtected;
	}

	public void setXmlProtected(boolean isXmlProtected) {
		this.isXmlProtected = isXmlProtected;
	}

	
	public String getExtParam() {
		return extParam;
	}

	public void setExtParam(String extParam) {
		this.extParam = extParam;
	}

	public String getElemId() {
		return elemId;
	}

	public void setElemId(String elemId) {
		this.elemId = elemId;
	}

	public String getExtParam1() {
		return extParam1;
	}
	
	public void setExtParam1(String extParam1) {
		this.extParam1 = extParam1;
	}

	public String getExtParam2() {
		return extParam2;
	}

	public void setExtParam2(String extParam2) {
		this.extParam2 = extParam2;
	}

	public String getDocumentId() {
		return documentId;
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public String getSignatureId() {
		return signatureId;
	}

	public void setSignatureId(String signatureId) {
		this.signatureId = signatureId;
	}

	public String getSignatureIp() {
		return signatureIp;
	}

	public void setSignatureIp(String signatureIp) {
		this.signatureIp = signatureIp;
	}

	public String getKeySn() {
		return keySn;
	}

	public void setKeySn(String keySn) {
		this.keySn = keySn;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getSignName() {
		return signName;
	}

	public void setSignName(String signName) {
		this.signName = signName;
	}

	public String getSignSn() {
		return signSn;
	}

	public void setSignSn(String signSn) {
		this.signSn = signSn;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getStyleLeft() {
		return styleLeft;
	}

	public void setStyleLeft(String styleLeft) {
		this.styleLeft = styleLeft;
	}

	public String getStyleTop() {
		return styleTop;
	}

	public void setStyleTop(String styleTop) {
		this.styleTop = styleTop;
	}

	public String getImgWidth() {
		return imgWidth;
	}

	public void setImgWidth(String imgWidth) {
		this.imgWidth = imgWidth;
	}

	public String getImgHeight() {
		return imgHeight;
	}

	public void setImgHeight(String imgHeight) {
		this.imgHeight = imgHeight;
	}

	public List<KgProtectedData> getProtectedData() {
		return protectedData;
	}

	public void setProtectedData(List<KgProtectedData> protectedData) {
		this.protectedData = protectedData;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getSignatureOrder() {
		return signatureOrder;
	}

	public void setSignatureOrder(String signatureOrder) {
		this.signatureOrder = signatureOrder;
	}

	public boolean isEnableMove() {
		return enableMove;
	}

	public void setEnableMove(boolean enableMove) {
		this.enableMove = enableMove;
	}

	public String getSignText() {
		return signText;
	}

	public void setSignText(String signText) {
		this.signText = signText;
	}

	/**
	 * Only signatureId feeds the hash, which matches equals. Example: a null id gives 31*1+0 = 31,
	 * and "x" gives 31+120 = 151, since "x".hashCode() is 120.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((signatureId == null) ? 0 : signatureId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because classes are compared with getClass, a subclass instance never equals a plain
		// KgSealInfo, even with the same signatureId.
		if (getClass() != obj.getClass())
			return false;
		KgSealInfo other = (KgSealInfo) obj;
		// Two seals that both lack a signatureId count as equal.
		if (signatureId == null) {
			if (other.signatureId != null)
				return false;
		} else if (!signatureId.equals(other.signatureId))
			return false;
		return true;
	}


	
	@Override
	public String toString() {
		// protectedData is printed through each element's toString, which includes both the plain
		// and the encoded field values.
		return "KgSealInfo [isXmlProtected=" + isXmlProtected + ", extParam="
				+ extParam + ", extParam1=" + extParam1 + ", extParam2="
				+ extParam2 + ", documentId=" + documentId + ", signatureId="
				+ signatureId + ", signatureIp=" + signatureIp + ", keySn="
				+ keySn + ", unitName=" + unitName + ", signName=" + signName
				+ ", signSn=" + signSn + ", userName=" + userName
				+ ", datetime=" + datetime + ", styleLeft=" + styleLeft
				+ ", styleTop=" + styleTop + ", elemId=" + elemId
				+ ", imgWidth=" + imgWidth + ", imgHeight=" + imgHeight
				+ ", protectedData=" + protectedData + ", appName=" + appName
				+ ", signatureOrder=" + signatureOrder + ", enableMove="
				+ enableMove + ", signText=" + signText + ", signed=" + signed
				+ "]";
	}
	
	
}
