/*
 * Unit tests for the commons helpers: folder settings, numbered date formats, dates in Chinese
 * numerals, bit flags, the sign-name registry, Base64 bound to a seal serial number, and Delphi
 * colour values. printed captures what a main method writes to standard output so that the output
 * can be asserted.
 */
package com.kg.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.kg.commons.utils.Base64Util;
import com.kg.core.beans.KgSignName;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class CommonsTest {

	/**
	 * Swaps System.out for an in-memory stream while main runs. The finally block restores the
	 * real stream even if main throws, so later tests still print normally. trim drops the newline
	 * that println adds.
	 */
	static String printed(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString().trim();
	}

	@Test
	public void settingsGiveTheFoldersWithTheWebInfFallback() {
		// The expected folders are built from the KG_WEB_INF system property, so they begin with
		// "null" when it is unset. getKeyPath appends ".key" to a bare serial, while getCertPath
		// takes the whole file name.
		String webInf = System.getProperty("KG_WEB_INF");
		assertEquals(webInf + "/cert", KgXmlProperties.getCertDir());
		assertEquals(webInf + "/key", KgXmlProperties.getKeyDir());
		assertEquals(webInf + "/cert/K1.pfx", KgXmlProperties.getCertPath("K1.pfx"));
		assertEquals(webInf + "/key/K1.key", KgXmlProperties.getKeyPath("K1"));
		String certDir = KgProperties.getProperty(KgXmlProperties.CERTFILE_PATH);
		try {
			// The path mixes a backslash, %20, a double slash, "." and "..", and it ends in a
			// slash, to show that getCertDir decodes and normalises it. The finally block puts the
			// old value back so other tests see the usual folder.
			KgProperties.properties.setProperty(KgXmlProperties.CERTFILE_PATH, "C:\\web%20app//./x/../cert/");
			assertEquals("C:/web app/cert", KgXmlProperties.getCertDir());
		} finally {
			KgProperties.properties.setProperty(KgXmlProperties.CERTFILE_PATH, certDir);
		}
	}

	@Test
	public void formatsTheDateInSixteenWays() {
		// Entry i is the expected pattern of getFormart(i). The two nulls at indexes 9 and 10
		// expect the Chinese-numeral date of dataToUpper.
		String[] patterns = { "yyyy-M-dd", "yyyy.M.dd", "yyyy/M/dd", "yyyy年MM月dd日", "yy/M/dd", "yy.M.dd", "yyyy MM dd",
				"yyyy/M/dd", "yyyy.MM.dd", null, null, "MM/dd", "MM.dd", "M/dd", "M/dd", "yyyy-MM-dd HH:mm:ss" };
		for (int i = 0; i < patterns.length; i++) {
			String expected = patterns[i] == null ? DateUtil.dataToUpper(new Date()) : new SimpleDateFormat(patterns[i]).format(new Date());
			assertEquals("format " + i, expected, CompatibleTimeUtils.getFormart(i));
		}
		// An unknown index such as 99 falls back to format 0.
		assertEquals(CompatibleTimeUtils.getFormart(0), CompatibleTimeUtils.getFormart(99));
	}

	@Test
	public void writesDatesInChineseNumerals() {
		// GregorianCalendar counts months from 0, so 11 is December. Year digits are read one by
		// one, with 0 written as 〇, while month and day use tens, so 20 becomes 二十.
		assertEquals("二〇二六年十二月十七日", DateUtil.dataToUpper(new GregorianCalendar(2026, 11, 17).getTime()));
		assertEquals("二〇〇九年十月二十日", DateUtil.dataToUpper(new GregorianCalendar(2009, 9, 20).getTime()));
		assertEquals("二〇三〇年一月三十一日", DateUtil.dataToUpper(new GregorianCalendar(2030, 0, 31).getTime()));
	}

	@Test
	public void resolvesAndCompilesBits() throws Exception {
		// The second argument is a bit index from 0 to 31. 6 is binary 110, so bit 2 is set and
		// bit 0 is not. A negative value gives false even though -1 has every bit set.
		assertTrue(ResolveIntUtil.resolve(6, 2));
		assertFalse(ResolveIntUtil.resolve(6, 0));
		assertFalse(ResolveIntUtil.resolve(-1, 2));
		// compile(3, true, 1) sets bit 3 (8) on 1 and gives 9. compile(0, false, 9) clears bit 0
		// of binary 1001 and gives 8.
		assertEquals(9, ResolveIntUtil.compile(3, true, 1));
		assertEquals(8, ResolveIntUtil.compile(0, false, 9));
		try {
			ResolveIntUtil.compile(32, true);
			throw new AssertionError("permission 32 accepted");
		} catch (Exception e) {
			assertEquals("permission值应小于32", e.getMessage());
		}
		// The checked exception is wrapped because Runnable.run cannot throw it.
		assertEquals("1", printed(new Runnable() {
			public void run() {
				try {
					ResolveIntUtil.main(new String[0]);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}));
	}

	@Test
	public void signNamesAreRegisteredByKey() {
		// create returns the registered constant for a known key and a new, unregistered object
		// for an unknown one, so Custom never appears in the listing that main prints.
		assertSame(KgSignName.KEYSN, KgSignName.create("KeySN"));
		KgSignName custom = KgSignName.create("Custom");
		assertEquals(new KgSignName("Custom"), custom);
		assertEquals(null, custom.getAnnot());
		String all = printed(new Runnable() {
			public void run() {
				KgSignName.main(new String[0]);
			}
		});
		assertTrue(all.contains("KeySN=KeySN"));
		assertFalse(all.contains("Custom"));
	}

	@Test
	public void base64ReadsBackOnlyWithTheSameSignsn() {
		byte[] data = "印章".getBytes(StandardCharsets.UTF_8);
		// Binding to SN-001 changes the encoded text compared with no serial, and decoding gives
		// the original text back only with the same serial.
		String bound = Base64Util.encode(data, "ISO-8859-1", "SN-001");
		assertNotEquals(Base64Util.encode(data, "ISO-8859-1", null), bound);
		assertEquals("印章", Base64Util.decode(bound.getBytes(), "UTF-8", "SN-001"));
		assertNotEquals("印章", Base64Util.decode(bound.getBytes(), "UTF-8", "SN-002"));
	}

	@Test
	public void delphiColoursRoundTrip() {
		java.awt.Color color = new java.awt.Color(1, 2, 3);
		// Delphi keeps red in the low byte, so (1, 2, 3) becomes 0x030201, and getDelphiRGB
		// reverses this.
		assertEquals(0x030201, ColorTools.toDelphiDecimal(color));
		assertEquals(color, ColorTools.getDelphiRGB(0x030201));
	}
}
