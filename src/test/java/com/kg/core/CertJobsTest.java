/*
 * Integration tests for the certificate side of stamping: seals signed with a local PKCS12 key
 * file, by the HTTP signing server, later from unsigned data, and by a browser client. Before the
 * class runs, keytool writes K1.pfx, valid for 30 days, and an expired OLD.pfx into the cert
 * folder, and stubs/SignServer.java is started on a free loopback port. The process is destroyed
 * afterwards. stamp builds seal data from SealJobsTest's SignInfo and fields, and assertSignedBy
 * checks the signer and the type, and checks that changed fields fail verification.
 */
package com.kg.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;
import com.kg.commons.KgSignatureError;
import com.kg.commons.KgXmlProperties;
import com.kg.commons.factory.NoProxyKgFactory;
import com.kg.commons.utils.Base64Util;
import com.kg.core.beans.KgSignName;
import com.kg.services.base.beans.KgReusltName;
import com.kg.services.base.beans.Result;
import com.kg.services.cert.CertType;
import com.kg.services.cert.ICertSignature;
import com.kg.services.cert.impl.ClientCertSignature;
import com.kg.services.sign.ISignManager.SealType;
import com.kg.services.sign.impl.SignInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Key material is made here with keytool; the signing server is the stand-in of stubs/, started as
 * the README says.
 */
public class CertJobsTest {

	/**
	 * One password opens every generated .pfx. The server gets it as its third argument so it can
	 * load the same files.
	 */
	static final String PASSWORD = "<CERT_PASSWORD>";
	/**
	 * Both keytool and java come from the running JDK.
	 */
	static final String BIN = System.getProperty("java.home") + "/bin/";
	/**
	 * server and url are set once in keysAndServer and shared by all tests.
	 */
	static Process server;
	static String url;

	@BeforeClass
	public static void keysAndServer() throws Exception {
		// The folder must exist before keytool can write a keystore into it.
		new File(KgXmlProperties.getCertDir()).mkdirs();
		keytool("K1", "-validity", "30");
		// Starting three days ago with one day of validity gives a certificate that has already
		// expired.
		keytool("OLD", "-startdate", "-3d", "-validity", "1");
		int port;
		// Port 0 lets the system pick a free port. The socket is closed again before the server
		// starts, so the server can bind that port.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		// stderr is merged into stdout so that a startup failure shows up as the first line read
		// below.
		server = new ProcessBuilder(BIN + "java", "stubs/SignServer.java", String.valueOf(port), KgXmlProperties.getCertDir(), PASSWORD)
				.redirectErrorStream(true).start();
		// Blocks until the server prints its first line. Only the listening banner lets the tests
		// send requests, and any other line fails the setup with that line as the message.
		String started = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		assertTrue(started, started.startsWith("SignServer listening"));
		url = "http://127.0.0.1:" + port + "/sign";
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	static void keytool(String keySn, String... validity) throws Exception {
		File pfx = new File(KgXmlProperties.getCertDir(), keySn + ".pfx");
		// Removes any keystore from an earlier run so keytool creates the seal alias afresh.
		pfx.delete();
		List<String> command = new ArrayList<String>(Arrays.asList(BIN + "keytool", "-genkeypair", "-alias", "seal", "-keyalg",
				"RSA", "-dname", "CN=" + keySn, "-storetype", "PKCS12", "-keystore", pfx.getPath(), "-storepass", PASSWORD));
		command.addAll(Arrays.asList(validity));
		// inheritIO shows keytool's output in the test log, and a nonzero exit code fails the
		// setup.
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}

	/**
	 * signed chooses whether runSignature signs at once or leaves the data unsigned for a later
	 * runCert.
	 */
	static KgSignatureSpi stamp(SealType type, String keySn, boolean signed) throws Exception {
		SignInfo signInfo = SealJobsTest.signInfo(type);
		signInfo.setKeySn(keySn);
		signInfo.setKeyUrl(url);
		return KgSignatureSpi.create(KgSignatureExec.create(signInfo, "D1", "合同.doc").setSigned(signed)
				.runSignature(null, SealJobsTest.fields("1000")));
	}

	static void assertSignedBy(KgSignatureSpi spi, String signType, String keySn) {
		assertTrue(spi.getKgSealInfo().isSigned());
		assertEquals(signType, spi.get(KgSignName.SIGNTYPE));
		assertNotNull(spi.get(KgSignName.SIGNEDDATA));
		assertTrue(spi.getCertificate().getSubjectX500Principal().getName().contains("CN=" + keySn));
		// Verification must pass with the fields that were stamped and fail once the amount
		// changes from 1000 to 9000, so the signature covers the protected fields.
		assertTrue(spi.verifySign(SealJobsTest.fields("1000"), url));
		assertFalse(spi.verifySign(SealJobsTest.fields("9000"), url));
	}

	@Test
	public void stampsSignedWithTheKeyFile() throws Exception {
		assertSignedBy(stamp(SealType.KEY, "K1", true), "KEY", "K1");
	}

	@Test
	public void stampsSignedByTheSigningServer() throws Exception {
		assertSignedBy(stamp(SealType.SERVER, "K1", true), "SERVER", "K1");
	}

	@Test
	public void signsLaterAndRefusesSignedData() throws Exception {
		// An unsigned stamp carries no certificate. runCert signs it afterwards, and the test
		// passes null for the KEY seal and url for the SERVER seal.
		KgSignatureSpi unsigned = stamp(SealType.KEY, "K1", false);
		assertNull(unsigned.getCertificate());
		KgSignatureSpi signed = KgSignatureSpi.create(unsigned.runCert(null));
		assertSignedBy(signed, "KEY", "K1");
		assertSignedBy(KgSignatureSpi.create(stamp(SealType.SERVER, "K1", false).runCert(url)), "SERVER", "K1");
		// Signing data that is already signed must throw, with SIGNATURE_SIGNED_ERROR carried as
		// the cause.
		try {
			signed.runCert(null);
			throw new AssertionError("signed twice");
		} catch (KgException e) {
			assertEquals(KgSignatureError.SIGNATURE_SIGNED_ERROR, ((KgException) e.getCause()).getError());
		}
	}

	@Test
	public void checksTheCertificateDates() throws Exception {
		// K1 is within its 30 days. OLD is past its end date, which yields exactly one date
		// message.
		assertFalse(stamp(SealType.KEY, "K1", true).verifyCert(url).isError());
		Result expired = stamp(SealType.KEY, "OLD", true).verifyCert(url);
		assertTrue(expired.isError());
		assertEquals(1, ((List<?>) expired.get(KgReusltName.RESULT_VALID_DATA_ERRORMSG)).size());
	}

	@Test
	public void readsAndChecksClientData() throws Exception {
		KgSignatureSpi browser = stamp(SealType.SERVER, "K1", false);
		// Dropping SIGNATURE_TYPE and setting JAVASIGN to 0 makes the rebuilt data use
		// ClientCertSignature, as asserted below.
		browser.removeProp(KgSignName.SIGNATURE_TYPE).SetProp(KgSignName.JAVASIGN, "0");
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KgXmlProperties.getCertPath("K1.pfx"))) {
			store.load(in, PASSWORD.toCharArray());
		}
		X509Certificate cert = (X509Certificate) store.getCertificate("seal");
		// Builds what a browser would send: a detached CMS signature over the SIGNATUREVALUE text
		// made with K1's key, with the certificate attached, Base64-encoded without a serial.
		CMSSignedDataGenerator pkcs7 = new CMSSignedDataGenerator();
		pkcs7.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA",
				(PrivateKey) store.getKey("seal", PASSWORD.toCharArray()), cert));
		pkcs7.addCertificate(new JcaX509CertificateHolder(cert));
		byte[] src = browser.get(KgSignName.SIGNATUREVALUE).getBytes(StandardCharsets.UTF_8);
		browser.SetProp(KgSignName.SIGNED, "1").SetProp(KgSignName.SIGNEDDATA, Base64Util.encode(
				pkcs7.generate(new CMSProcessableByteArray(src), false).getEncoded(), "ISO-8859-1", null));

		KgSignatureSpi client = KgSignatureSpi.create(browser.complete());
		assertTrue(client.getWorkCertSignature() instanceof ClientCertSignature);
		assertEquals(cert, client.getCertificate());
		// The signing certificate travels inside the data, so client data is verified with no
		// server URL.
		assertTrue(client.verifySign(SealJobsTest.fields("1000"), null));
		assertFalse(client.verifySign(SealJobsTest.fields("9000"), null));
		try {
			// The client's key stays in the browser, so signing on the server through
			// ClientCertSignature must fail with SYSTEM_ERROR.
			client.getWorkCertSignature().sign("x", new HashMap<String, String>());
			throw new AssertionError("client key used on the server");
		} catch (KgException e) {
			assertEquals(KgCommonsError.SYSTEM_ERROR.getCode(), e.getError().getCode());
		}
	}

	@Test(expected = KgException.class)
	public void thirdPartyNeedsTheIntegratorsClass() {
		// The factory throws KgException for THIRDPARTY when no integrator class is available.
		NoProxyKgFactory.getManager(ICertSignature.class, CertType.THIRDPARTY);
	}
}
