/*
 * Signs seal data on the server with a private key held in a PKCS#12 file. Checking is inherited
 * from ACertSignature, so the signature and certificate written here are in the Base64 form that
 * verifySign reads back.
 */
package com.kg.services.cert.impl;

import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;
import com.kg.commons.utils.Base64Util;
import com.kg.services.cert.beans.KgCertificate;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Collections;
import java.util.Map;

/**
 * Signs with the key and certificate of the PKCS#12 file CERTPATH, password CERTPWD.
 */
public class KeyCertSignature extends ACertSignature {

	public KgCertificate sign(String src, Map<String, String> extParam) {
		// CERTPWD must be present: a missing password throws NullPointerException before the try,
		// so it is not wrapped as KgException.
		char[] password = extParam.get("CERTPWD").toCharArray();
		try (InputStream in = new FileInputStream(extParam.get("CERTPATH"))) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, password);
			// Uses only the first alias holding a private key, in the store's listing order;
			// certificate-only entries are skipped and further keys are ignored.
			for (String alias : Collections.list(store.aliases())) {
				if (!store.isKeyEntry(alias))
					continue;
				Signature signature = Signature.getInstance(ALGORITHM);
				// The key is unlocked with the same password as the store.
				signature.initSign((PrivateKey) store.getKey(alias, password));
				signature.update(src.getBytes(StandardCharsets.UTF_8));
				KgCertificate certificate = new KgCertificate();
				certificate.setSignedData(Base64Util.encode(signature.sign(), "ISO-8859-1", null));
				certificate.setCertContext(Base64Util.encode(store.getCertificate(alias).getEncoded(), "ISO-8859-1", null));
				return certificate;
			}
		} catch (Exception e) {
			// A missing file, a wrong password or a failed signing all end here as KgException,
			// carrying the path.
			throw new KgException(e, KgCommonsError.SYSTEM_ERROR, extParam.get("CERTPATH"));
		}
		// Reached only when the store loads but holds no key entry.
		throw new KgException(new KgCommonsError("证书文件中没有私钥", KgCommonsError.SYSTEM_ERROR.getCode()));
	}
}
