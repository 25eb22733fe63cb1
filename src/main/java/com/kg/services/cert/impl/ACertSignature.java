/*
 * Provides the checking half of the certificate signers: subclasses supply sign, and verifySign
 * and verifyCert both work through getCertificate. A subclass that overrides getCertificate
 * therefore changes where both of them find the certificate.
 */
package com.kg.services.cert.impl;

import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;
import com.kg.commons.utils.Base64Util;
import com.kg.services.base.beans.KgReusltName;
import com.kg.services.base.beans.Result;
import com.kg.services.cert.ICertSignature;
import com.kg.services.cert.beans.KgCertificate;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Map;

/**
 * What the certificate signatures share: signatures are SHA256withRSA over the UTF-8 bytes of src,
 * checked against the certificate in certContext (Base64 of DER).
 */
public abstract class ACertSignature implements ICertSignature {

	protected static final String ALGORITHM = "SHA256withRSA";

	/**
	 * Returns false for a signature that does not match; a malformed certificate, key or signature
	 * throws KgException instead.
	 */
	public boolean verifySign(KgCertificate certificate, String src, Map<String, String> extParam) {
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initVerify(getCertificate(certificate.getCertContext(), extParam));
			signature.update(src.getBytes(StandardCharsets.UTF_8));
			// SignedData must be plain Base64, the form the subclasses' sign writes. The
			// ISO-8859-1 charset only turns the text into bytes for decoding, and the null signsn
			// skips binding.
			return signature.verify(Base64Util.decode(certificate.getSignedData(), "ISO-8859-1", null));
		} catch (GeneralSecurityException e) {
			throw new KgException(e, KgCommonsError.SYSTEM_ERROR);
		}
	}

	/**
	 * Never throws for a bad certificate: a failure to parse it and a failed date check both
	 * become error true with a single message.
	 */
	public Result verifyCert(String certContext, Map<String, String> extParam) {
		Result result = new Result(false);
		try {
			// checkValidity compares the dates with the current time, so a certificate that passes
			// today fails after its end date.
			getCertificate(certContext, extParam).checkValidity();
		} catch (Exception e) {
			result.setError(true);
			result.put(KgReusltName.RESULT_VALID_DATA_ERRORMSG, Collections.singletonList("证书无效: " + e.getMessage()));
		}
		return result;
	}

	/**
	 * The first certificate in the Base64 text, which may be a DER certificate or PKCS#7.
	 */
	public X509Certificate getCertificate(String certContext, Map<String, String> extParam) {
		try {
			byte[] der = Base64Util.decode(certContext, "ISO-8859-1", null);
			// generateCertificates reads a single DER certificate or a PKCS#7 bundle alike. An
			// empty input makes next() throw, and that is reported as a parse failure.
			return (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificates(new ByteArrayInputStream(der)).iterator().next();
		} catch (Exception e) {
			throw new KgException(e, new KgCommonsError("证书解析失败", KgCommonsError.SYSTEM_ERROR.getCode()));
		}
	}
}
