/*
 * Tests the round trip of seal data. KgSignatureExec stamps a SignInfo built from
 * example/seal.png, together with protected fields given as a list or as XML. KgSignatureSpi then
 * reads the text back to check names, style, extension values, images, field verification and
 * error codes. CertJobsTest reuses signInfo and fields. Settings writes into the shared settings
 * so that one test can switch VERSION and set it back in a finally block.
 */
package com.kg.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;
import com.kg.commons.KgProperties;
import com.kg.commons.KgSignatureError;
import com.kg.core.beans.KgProtectedData;
import com.kg.core.beans.KgSealInfo;
import com.kg.core.beans.KgSignName;
import com.kg.core.beans.KgSignatureInfo;
import com.kg.core.beans.KgTextInfoEx;
import com.kg.services.base.beans.KgReusltName;
import com.kg.services.base.beans.Result;
import com.kg.services.sign.ISignManager.SealType;
import com.kg.services.sign.impl.SignInfo;
import com.kg.services.sign.impl.SignManagerImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.junit.Test;

public class SealJobsTest {

	/**
	 * Only title has ProtectItem true, so a seal made from this XML protects one field, and
	 * changing the title makes verification fail.
	 */
	static final String XML = "<Signature>"
			+ "<Field><Item Index=\"ID\">title</Item><Item Index=\"Caption\">标题</Item><Item Index=\"VALUE\">采购合同</Item><Item Index=\"ProtectItem\">true</Item></Field>"
			+ "<Field><Item Index=\"ID\">note</Item><Item Index=\"Caption\">备注</Item><Item Index=\"VALUE\">x</Item><Item Index=\"ProtectItem\">false</Item></Field>"
			+ "</Signature>";

	/** Opens the settings to the tests. */
	static class Settings extends KgProperties {
		/**
		 * Writes straight into the shared settings, which stay changed for every later test until
		 * set back.
		 */
		static void set(String key, String value) {
			properties.setProperty(key, value);
		}
	}

	public static SignInfo signInfo(SealType type) throws Exception {
		SignInfo signInfo = new SignInfo();
		signInfo.setSealType(type);
		signInfo.setKeySn("K1");
		signInfo.setSignSn("SN-001");
		signInfo.setSignName("合同专用章");
		signInfo.setUnitName("示例单位");
		signInfo.setUserName("张三");
		signInfo.setSignExt(".png");
		// The path is relative to the working folder, so the tests must run from the project root.
		signInfo.setSignData(Files.readAllBytes(Paths.get("example/seal.png")));
		// With a width of 3 and a height of 2, the stamped image comes out 113 by 75 pixels, as
		// the tests assert.
		signInfo.setSignWidth("3");
		signInfo.setSignHeight("2");
		return signInfo;
	}

	public static List<KgProtectedData> fields(String amount) {
		// Each call returns a new, changeable list, so a test can remove entries. Only amount
		// varies, which lets a test change exactly one value.
		return new ArrayList<KgProtectedData>(Arrays.asList(new KgProtectedData("title", "标题", "采购合同"),
				new KgProtectedData("amount", "金额", amount)));
	}

	/**
	 * The text OK is placed 10 pixels from the left, and showTime decides whether the stamp time
	 * is drawn.
	 */
	static KgSignatureInfo text(boolean showTime) {
		KgTextInfoEx text = new KgTextInfoEx("OK");
		text.setShowTime(showTime);
		KgSignatureInfo info = new KgSignatureInfo();
		info.setTextinfo(text);
		info.setLeft(10);
		return info;
	}

	/**
	 * utf8 selects the encoding mode of the seal data, which UTF8CODE later records as 1 or 0.
	 */
	static String stamp(boolean utf8) {
		try {
			return KgSignatureExec.create(signInfo(SealType.KEY), "D1", "采购合同.doc", utf8).runSignature(text(true), fields("1000"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the error code of the KgException the job throws and fails the test when it throws
	 * none. Other exceptions pass through.
	 */
	static KgCommonsError errorOf(Runnable job) {
		try {
			job.run();
		} catch (KgException e) {
			return e.getError();
		}
		throw new AssertionError("no KgException");
	}

	@Test
	public void stampsAndReadsBackWithOneLogLine() throws Exception {
		final List<String> log = new ArrayList<String>();
		// The handler collects every message SignManagerImpl logs while stamping. It is never
		// removed, so it stays on that logger for later tests.
		Logger.getLogger(SignManagerImpl.class.getName()).addHandler(new Handler() {
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		});
		KgSignatureExec exec = KgSignatureExec.create(signInfo(SealType.SERVER), "D1", "采购合同.doc");
		// The app name "OA, 2" is read back as "OA, 2 (10)", and the empty second extension value
		// is read back as null.
		exec.setAppName("OA, 2").setEnableMove(true).setSignatureOrder(2).setSignatureIp("localhost").setExtParam("e0", "", "e2");
		String data = exec.runSignature(text(false), fields("1000"));
		assertNotNull(exec.getSignatureId());
		assertEquals(113, exec.getImage().getWidth());
		assertEquals(1, log.size());
		assertTrue(log.get(0), log.get(0).contains("采购合同.doc签章成功"));

		KgSignatureSpi spi = KgSignatureSpi.create(data);
		KgSealInfo seal = spi.getKgSealInfo();
		assertEquals("OA, 2 (10)", seal.getAppName());
		assertEquals("示例单位|张三|合同专用章|SN-001|K1", seal.getUnitName() + "|" + seal.getUserName() + "|"
				+ seal.getSignName() + "|" + seal.getSignSn() + "|" + seal.getKeySn());
		assertNotNull(seal.getDatetime());
		// Left 10 comes from the text info and top defaults to 0, while 113 by 75 is the size of
		// the seal picture.
		assertEquals("10|0|113|75|2|localhost", seal.getStyleLeft() + "|" + seal.getStyleTop() + "|" + seal.getImgWidth()
				+ "|" + seal.getImgHeight() + "|" + seal.getSignatureOrder() + "|" + seal.getSignatureIp());
		assertEquals("e0|null|e2", seal.getExtParam() + "|" + seal.getExtParam1() + "|" + seal.getExtParam2());
		assertTrue(seal.isEnableMove());
		// No signing step ran, so the data reports itself unsigned.
		assertFalse(seal.isSigned());
		assertEquals("金额", seal.getProtectedData().get(1).getFieldDesc());
		assertEquals("1000", seal.getProtectedData().get(1).getFieldValue());
		assertEquals("合同专用章", spi.get(KgSignName.SIGNATURENAME));
		assertEquals("SERVER", spi.getProp().get(KgSignName.SEALTYPE));
		// The document name passed to create is not stored under DOCUMENTNAME.
		assertEquals(null, spi.get(KgSignName.DOCUMENTNAME));
	}

	@Test
	public void bothModesKeepTheXmlFields() throws Exception {
		// The XML fields must survive both the default encoding and the UTF-8 encoding.
		for (boolean utf8 : new boolean[] { false, true }) {
			KgSignatureExec exec = KgSignatureExec.create(signInfo(SealType.KEY), "D1", "采购合同.doc", utf8);
			String data = exec.setExtParam("扩展", null, null).runSignature(null, XML);
			KgSignatureSpi spi = KgSignatureSpi.create(data);
			assertEquals(utf8 ? "1" : "0", spi.getProp().get(KgSignName.UTF8CODE));
			KgSealInfo seal = spi.getKgSealInfo();
			assertEquals("示例单位|扩展", seal.getUnitName() + "|" + seal.getExtParam());
			assertEquals(1, seal.getProtectedData().size());
			assertEquals("采购合同", seal.getProtectedData().get(0).getFieldValue());
			assertFalse(spi.verifySignature(XML).isError());
			assertTrue(spi.verifySignature(XML.replace("采购合同", "租赁合同")).isError());
		}
	}

	@Test
	public void checksTheFields() {
		KgSignatureSpi spi = KgSignatureSpi.create(stamp(false));
		Result same = spi.verifySignature(fields("1000"));
		assertFalse(same.isError());
		assertEquals(0, ((List<?>) same.get(KgReusltName.RESULT_VALID_DATA_ERRORMSG)).size());

		List<KgProtectedData> changed = fields("9000");
		// Dropping title and changing amount gives one message per field. A missing field reads as
		// changed to an empty value.
		changed.remove(0);
		Result result = spi.verifySignature(changed);
		assertTrue(result.isError());
		List<?> messages = (List<?>) result.get(KgReusltName.RESULT_VALID_DATA_ERRORMSG);
		assertEquals(2, messages.size());
		assertTrue(messages.contains("金额由:1000改变为:9000"));
		assertTrue(messages.contains("标题由:采购合同改变为:"));
	}

	@Test
	public void drawsTheSealWithTimeVoidMarkAndAntiCopy() {
		KgSignatureSpi spi = KgSignatureSpi.create(stamp(false));
		// Mode 0 draws the plain seal, and modes 2 and 4 give images that differ from it.
		BufferedImage plain = spi.getSignatureImage(0);
		assertEquals(113, plain.getWidth());
		assertEquals(75, plain.getHeight());
		assertFalse(same(plain, spi.getSignatureImage(2)));
		assertFalse(same(plain, spi.getSignatureImage(4)));
		// SHOWTIME set to 0 removes the time, so the image changes.
		BufferedImage noTime = KgSignatureSpi.create(spi.SetProp(KgSignName.SHOWTIME, "0")).getSignatureImage(0);
		assertFalse(same(plain, noTime));
		// SHOWTIME is still 0 here, so removing the time values and setting IDEAPOSTION to 999
		// leaves the picture the same as the one without time.
		spi.SetProp(KgSignName.IDEAPOSTION, "999").removeProp(KgSignName.NOWTIME).removeProp(KgSignName.TIMEFORMAT);
		assertTrue(same(noTime, spi.getSignatureImage(0)));
	}

	@Test
	public void enhanceDrawsTheTextWhenStampingAndHandsBackThePicture() throws Exception {
		// VERSION 20 turns on the enhanced mode, recorded as ENHANCE java. The finally block sets
		// 10 back for the other tests.
		Settings.set(KgProperties.VERSION, "20");
		try {
			SignInfo signInfo = signInfo(SealType.KEY);
			KgSignatureExec exec = KgSignatureExec.create(signInfo, "D1", "采购合同.doc");
			KgSignatureSpi spi = KgSignatureSpi.create(exec.runSignature(text(false), fields("1000")));
			assertEquals("java", spi.getProp().get(KgSignName.ENHANCE));
			BufferedImage picture = ImageIO.read(new ByteArrayInputStream(signInfo.getSignData()));
			// The stamped image has the text drawn into it, while getSignatureImage(6) returns the
			// untouched picture.
			assertFalse(same(picture, exec.getImage()));
			assertTrue(same(picture, spi.getSignatureImage(6)));
		} finally {
			Settings.set(KgProperties.VERSION, "10");
		}
	}

	@Test
	public void changesAndRebuildsTheData() throws Exception {
		KgSignatureSpi spi = KgSignatureSpi.create(stamp(true));
		// complete() rebuilds the text from the changed properties, and a removed order reads back
		// as null.
		spi.SetProp(KgSignName.EXTPARAM, "改过").removeProp(KgSignName.SIGNATUREORDER);
		KgSealInfo seal = KgSignatureSpi.create(spi.complete()).getKgSealInfo();
		assertEquals("改过", seal.getExtParam());
		assertEquals(null, seal.getSignatureOrder());
	}

	@Test
	public void badInputEndsInItsError() {
		final KgSignatureSpi spi = KgSignatureSpi.create(stamp(false));
		// Unclosed XML gives XMLPROTECTED_ERROR, blank data gives SIGNATUREDATA_ERROR, and text
		// that is not seal data gives SIGNATURERESOLVE_ERROR.
		assertEquals(KgSignatureError.SIGNATURE_XMLPROTECTED_ERROR, errorOf(new Runnable() {
			public void run() {
				spi.xmlToList("<Signature><Field>");
			}
		}));
		assertEquals(KgSignatureError.SIGNATURE_SIGNATUREDATA_ERROR, errorOf(new Runnable() {
			public void run() {
				KgSignatureSpi.create(" ");
			}
		}));
		assertEquals(KgSignatureError.SIGNATURE_SIGNATURERESOLVE_ERROR, errorOf(new Runnable() {
			public void run() {
				KgSignatureSpi.create("no seal data");
			}
		}));
	}

	/**
	 * Compares two images pixel by pixel as ARGB values. Images of different sizes count as
	 * different without reading any pixels.
	 */
	static boolean same(BufferedImage a, BufferedImage b) {
		if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight())
			return false;
		return Arrays.equals(a.getRGB(0, 0, a.getWidth(), a.getHeight(), null, 0, a.getWidth()),
				b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth()));
	}
}
