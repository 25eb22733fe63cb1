/*
 * verifySign rebuilds the CMS object from src and SignedData, then checks each signer against one
 * certificate from getCertificate. When certContext is blank, that certificate is read out of
 * SignedData itself, so verifySign first copies SignedData into the extra parameters.
 */
package com.kg.services.cert.impl;

import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;
import com.kg.commons.utils.Base64Util;
import com.kg.lang.KgStringUtils;
import com.kg.services.cert.beans.KgCertificate;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

/**
 * For data signed in the browser: SignedData is PKCS#7 (CMS) over src, src itself left out. The
 * client's key never reaches the server, so sign refuses.
 */
public class ClientCertSignature extends ACertSignature {

	public KgCertificate sign(String src, Map<String, String> extParam) {
		throw new KgException(new KgCommonsError("客户端证书只能在客户端签名", KgCommonsError.SYSTEM_ERROR.getCode()));
	}

	@Override
	public boolean verifySign(KgCertificate certificate, String src, Map<String, String> extParam) {
		try {
			// src is supplied as the content because the CMS data leaves it out; its UTF-8 bytes
			// must match what the client signed, byte for byte.
			CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(src.getBytes(StandardCharsets.UTF_8)),
					Base64Util.decode(certificate.getSignedData(), "ISO-8859-1", null));
			// A copy, so the caller's map is left unchanged; extParam must not be null here, or
			// the copy throws.
			Map<String, String> withSignedData = new HashMap<String, String>(extParam);
			withSignedData.put("SignedData", certificate.getSignedData());
			// Every signer is checked against this one certificate, not against certificates
			// carried per signer.
			SignerInformationVerifier verifier = new JcaSimpleSignerInfoVerifierBuilder()
					.build(getCertificate(certificate.getCertContext(), withSignedData));
			Collection<SignerInformation> signers = signed.getSignerInfos().getSigners();
			for (SignerInformation signer : signers) {
				if (!signer.verify(verifier))
					return false;
			}
			// Each signer must verify, and a CMS object with no signers counts as not verified.
			return !signers.isEmpty();
		} catch (CMSSignerDigestMismatchException e) {
			return false;
		} catch (Exception e) {
			throw new KgException(e, KgCommonsError.SYSTEM_ERROR);
		}
	}

	/**
	 * Takes the certificate from SignedData when certContext lacks it.
	 */
	@Override
	public X509Certificate getCertificate(String certContext, Map<String, String> extParam) {
		// With a blank certContext, the Base64 SignedData is parsed as PKCS#7 and its first
		// certificate is used, a form the base parser accepts.
		return super.getCertificate(KgStringUtils.isNotBlank(certContext) ? certContext : extParam.get("SignedData"), extParam);
	}
}
