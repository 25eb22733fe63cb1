package com.kg.services.cert;

import com.kg.services.base.beans.Result;
import com.kg.services.cert.beans.KgCertificate;

import java.security.cert.X509Certificate;
import java.util.Map;

/**
 * Signs seal data with a certificate and checks it.
 */
public interface ICertSignature {

	KgCertificate sign(String src, Map<String, String> extParam);

	/**
	 * False when src is not what was signed.
	 */
	boolean verifySign(KgCertificate certificate, String src, Map<String, String> extParam);

	/**
	 * Error false for a certificate that parses and is within its dates.
	 */
	Result verifyCert(String certContext, Map<String, String> extParam);

	X509Certificate getCertificate(String certContext, Map<String, String> extParam);
}
