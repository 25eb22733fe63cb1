package com.kg.services.cert.impl;

import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;
import com.kg.services.cert.beans.KgCertificate;
import com.kg.services.cert.beans.KgServerCertificate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Asks the signing server at URL to sign src with key KEYSN: a POST of the form fields keysn and
 * src (UTF-8); the server answers 200 with two lines, the Base64 signature and the Base64 DER
 * certificate.
 */
public class ServerCertSignature extends ACertSignature {

	public KgCertificate sign(String src, Map<String, String> extParam) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(extParam.get("URL")).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			String form = "keysn=" + URLEncoder.encode(extParam.get("KEYSN"), "UTF-8") + "&src=" + URLEncoder.encode(src, "UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " " + conn.getResponseMessage());
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
				KgServerCertificate certificate = new KgServerCertificate();
				certificate.setSignedData(reader.readLine());
				certificate.setCertContext(reader.readLine());
				return certificate;
			}
		} catch (IOException e) {
			throw new KgException(e, KgCommonsError.SYSTEM_ERROR, extParam.get("URL"));
		}
	}
}
