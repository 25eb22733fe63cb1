package com.kg.services.cert.beans;

/**
 * A certificate signature: the signature of the data and the signer's certificate, both as Base64.
 */
public class KgCertificate {

	private String signedData;

	private String certContext;

	public String getSignedData() {
		return signedData;
	}

	public void setSignedData(String signedData) {
		this.signedData = signedData;
	}

	public String getCertContext() {
		return certContext;
	}

	public void setCertContext(String certContext) {
		this.certContext = certContext;
	}
}
