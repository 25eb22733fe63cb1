/*
 * Builds one server-side seal record from a seal description and the protected fields of a
 * document. create fills the property map with defaults from init and then document and seal
 * details. runSignature turns the fields into key, value and control strings, stores the encoded
 * seal image, timestamps and position, renders the seal image with or without drawn text,
 * assembles a summary block, and finishes with the inherited complete step. The fluent setters
 * write the same map, so they take effect only when called before runSignature. Afterwards
 * getImage and getSignatureId expose the rendered image and a fresh identifier.
 */
package com.kg.core;

import com.kg.commons.ColorTools;
import com.kg.commons.CompatibleTimeUtils;
import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;
import com.kg.commons.KgSignatureConstants;
import com.kg.commons.KgSignatureError;
import com.kg.commons.KgXmlProperties;
import com.kg.commons.utils.Base64Util;
import com.kg.commons.utils.ImageUtils;
import com.kg.core.beans.KgProtectedData;
import com.kg.core.beans.KgSignName;
import com.kg.core.beans.KgSignatureInfo;
import com.kg.core.beans.KgTextInfoEx;
import com.kg.lang.KgStringUtils;
import com.kg.lang.KgUtils;
import com.kg.services.base.beans.KgTextInfo;
import com.kg.services.sign.impl.SignInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class KgSignatureExec extends AKgSignature {

	/**
	 * Null until runSignature runs, and may stay null in the non-enhanced path when no picture is
	 * generated.
	 */
	private BufferedImage bi = null;
	/**
	 * Replaced with a new uuid on every runSignature call.
	 */
	private String signatureId = null;
	private SignInfo signInfo = null;
	private String documentName = null;

	protected void init() {
		// The ENHANCE entry is written only when the version check returns false.
		if (!KgXmlProperties.isV2Before())
			put(KgSignName.ENHANCE, "java");
		put(KgSignName.SIGNATURE_TYPE, "java");
		put(KgSignName.JAVASIGN, "1");// 调用java签章
		put(KgSignName.SIGNSERVER, "1");// 服务签章
		put(KgSignName.IMGEXT, ".gif");// 拓展名(用于返回的图片)
		put(KgSignName.SIGNATURE, "-1");// 签章权限

		put(KgSignName.SIGNATURETYPE, "SIGN");
		put(KgSignName.VERSION, "V8.0");// 版本号
		put(KgSignName.PRINTCOUNT, "0");// 打印次数限制
		put(KgSignName.CHECK, "-1");// 单次校验
		put(KgSignName.PERCENT, "1");// 设置显示比例有关
		put(KgSignName.SIGNED, "0");// 是否已经签署过
		// 未成功之前上一步签署执行过得数据位置
		put(KgSignName.SIGNEDLENGTH, "0");
		put(KgSignName.WINSTYLELEFT, "0");
		put(KgSignName.WINSTYLETOP, "0");
		put(KgSignName.SAVEHISTORY, "0");// 是否保存历史版本
		put(KgSignName.IEVERSION, "JAVA");
		put(KgSignName.PERMISSIONNOTPASS, "-1");// 权限(标识)
		put(KgSignName.MUSTSIGNATURE, "0");// 是否必须使用印章
		put(KgSignName.SETPRINTED, "0");
		put(KgSignName.WWFONTCOLOR, "0");
		put(KgSignName.WWFONTSIZE, "0");
		put(KgSignName.IDEAPOSTION, "999");// 批注信息和时间的位置
		put(KgSignName.SIGNATUREFONT, "宋体");
		put(KgSignName.SIGNATURESIZE, "12");
		put(KgSignName.SIGNATURECOLOR, "0");
		put(KgSignName.SHOWTIME, "0");// 是否显示当前时间
		put(KgSignName.UTF8CODE, "0");// 是否启用utf-8编码
		put(KgSignName.IMAGEDATATYPE, "1");// 固定值为1
		put(KgSignName.DELAYDRAWOTHERINFO, "1");// 延后画出其他信息
		put(KgSignName.DRAWTEXTORDER, "1");// 生成文字的位置信息
		put(KgSignName.DOCPROTECT, "0");// 文档保护
		put(KgSignName.SIGNATUREIP, "127.0.0.1");// 初始签章地址

	}

	public static KgSignatureExec create(SignInfo signInfo, String documentId,
			String documentName) {
		return create(signInfo, documentId, documentName, false);
	}

	/**
	 * Any failure while building, such as a null seal type, is rethrown as a KgException with
	 * SYSTEM_ERROR.
	 */
	public static KgSignatureExec create(SignInfo signInfo, String documentId,
			String documentName, boolean utf8) {
		try {
			KgSignatureExec sign = new KgSignatureExec(signInfo);
			// init must run first, because it writes UTF8CODE "0" and IMGEXT ".gif", and the puts
			// that follow overwrite those defaults.
			sign.init();
			sign.put(KgSignName.UTF8CODE, utf8 ? "1" : "0");
			sign.put(KgSignName.CERTIFICATE, signInfo.getSignSn());
			sign.documentName = documentName;
			sign.put(KgSignName.DOCUMENTID, documentId);
			sign.put(KgSignName.DOCUMENTNAME, documentName);
			sign.put(KgSignName.SEALTYPE, signInfo.getSealType().name());
			sign.put(KgSignName.SIGNTYPE, signInfo.getSealType().name());
			sign.put(KgSignName.IMGEXT, signInfo.getSignExt());
			return sign;
		} catch (Exception e) {
			throw new KgException(e, KgSignatureError.SYSTEM_ERROR, signInfo);
		}

	}

	protected KgSignatureExec(SignInfo signInfo) {
		this.signInfo = signInfo;
		// Each instance gets its own map here, before create calls init.
		pros = new HashMap<>();
	}

	public String runSignature(KgSignatureInfo info, String protectedXml) {
		List<KgProtectedData> data = xmlToList(protectedXml);
		// The raw XML is kept under FIELDXML alongside the parsed list.
		put(KgSignName.FIELDXML, protectedXml);
		return runSignature(info, data);
	}

	protected BufferedImage enhance(KgSignatureInfo info) {
		List<KgTextInfo> textinfos = new ArrayList<KgTextInfo>();
		// With no info or no text, the seal image is returned without any text drawn on it.
		if (info != null && info.getTextinfo() != null) {
			textinfos.add(info.getTextinfo());
		}
		BufferedImage bi = null;
		try {
			bi = ImageUtils.arrange(signInfo.getSignData());
		} catch (IOException e) {
			throw new KgException(e, KgCommonsError.SYSTEM_PICTURE_ERROR, info,
					signInfo);
		}

		BufferedImage withText = ImageUtils.addText(bi, textinfos);

		// Width and height (cm) are scaled by PIXELS_PER_CM and truncated: width "2" gives 75. A
		// non-numeric size throws NumberFormatException, which runSignature wraps.
		int imgWidth = (int) (Float.valueOf(signInfo.getSignWidth()) * PIXELS_PER_CM);
		int imgHeight = (int) (Float.valueOf(signInfo.getSignHeight()) * PIXELS_PER_CM);

		put(KgSignName.IMGWIDTH, imgWidth);
		put(KgSignName.IMGHEIGHT, imgHeight);

		return ImageUtils.alpha(withText);
	}

	private BufferedImage noEnhance(KgSignatureInfo info) {
		// Instead of drawing text, this path records the text settings as properties for the
		// client to render.
		KgTextInfoEx textInfo = info == null ? null : info.getTextinfo();
		if (textInfo != null) {
			put(KgSignName.SIGNTEXT, textInfo.getSignText());
			put(KgSignName.SIGNATUREFONT, textInfo.getFontName());
			put(KgSignName.IDEAPOSTION, String.valueOf(textInfo.getPosType()
					.getPos()));
			put(KgSignName.SIGNATURESIZE,
					String.valueOf(textInfo.getFontSize()));
			put(KgSignName.SIGNATURECOLOR,
					String.valueOf(ColorTools.toDelphiDecimal(new Color(textInfo
							.getFontColor()))));
			put(KgSignName.TIMEFORMAT, String.valueOf(textInfo.getTimeFormat()));
			put(KgSignName.SHOWTIME, textInfo.isShowTime() ? "1" : "0");
			// This runs after runSignature has set NOWTIME, so the value written here replaces the
			// full timestamp, and the Datetime line later uses the text's chosen time format.
			put(KgSignName.NOWTIME,
					CompatibleTimeUtils.getFormart(textInfo.getTimeFormat()));
			put(KgSignName.BOLD, textInfo.getFontStyle() == Font.BOLD ? "1" : "0");
		}

		// Uses the same centimetre-to-pixel scaling as enhance.
		int imgWidth = (int) (Float.valueOf(signInfo.getSignWidth()) * PIXELS_PER_CM);
		int imgHeight = (int) (Float.valueOf(signInfo.getSignHeight()) * PIXELS_PER_CM);

		put(KgSignName.IMGWIDTH, imgWidth);
		put(KgSignName.IMGHEIGHT, imgHeight);

		// Without picture generation this returns null, and getImage then returns null too.
		if (isGeneratePic()) {
			return getImage(0);
		} else {
			return null;
		}
		
	}

	public String runSignature(KgSignatureInfo info,
			List<KgProtectedData> protectedDatas) throws KgException {
		try {
			String signSN = signInfo.getSignSn();
			put(KgSignName.CERTIFICATE, signSN);
			put(KgSignName.KEYSN, signInfo.getKeySn());
			// The seal image bytes are encoded with ISO-8859-1, and the seal serial number is
			// passed as the third argument.
			String imgValue = Base64Util.encode(signInfo.getSignData(),
					KgSignatureConstants.ENCODING_ISO_8859_1, signSN);
			put(KgSignName.IMGVALUE, imgValue);

			put(KgSignName.SIGNATURENAME, signInfo.getSignName());

			// toField returns three strings in order: field keys, field values, and the control
			// string.
			String[] strings = toField(protectedDatas);
			String fieldKey = strings[0];
			String fieldVal = strings[1];

			// 控制字段做BASE64编码
			String fieldcontrol = strings[2];
			put(KgSignName.DOCCONTROL, Base64Util.encode(
					fieldcontrol.getBytes(KgSignatureConstants.ENCODING_UTF_8),
					KgSignatureConstants.ENCODING_ISO_8859_1, signInfo.getSignSn()));

			put(KgSignName.FIELDSLIST, fieldKey);

			// replaceAll treats the separator as a regex, but "@_@" has no special characters, so
			// it matches literally. For example, "a@_@b" becomes "a", CRLF, "b" for display, while
			// SIGNATUREVALUE keeps the separators.
			String webDocValue = fieldVal.replaceAll(
					KgSignatureConstants.FIELD_SPLIT_PATTEN,
					KgSignatureConstants.FIELD_LINE_BREAK_SPLIT_PATTEN);
			put(KgSignName.WEBDOCVALUE, webDocValue);
			put(KgSignName.SIGNATUREVALUE, fieldVal);

			// SIGNED is "0" from init, so runCert runs only after setSigned(true).
			if ("1".equals(get(KgSignName.SIGNED))) {
				runCert(get(KgSignName.SIGNATUREVALUE),
						getWorkCertSignature(), signInfo);
			}

			// Both entries are removed before complete reads the map. documentName stays in its
			// field for the log message.
			remove(KgSignName.DOCUMENTID);
			remove(KgSignName.DOCUMENTNAME);

			Calendar cal = Calendar.getInstance();
			String mDateTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
					.format(cal.getTime());

			put(KgSignName.NOWTIME, mDateTime);

			// NOWTIME and SIGNATURETIME start with the same value, but noEnhance may later
			// overwrite NOWTIME.
			put(KgSignName.SIGNATURETIME, mDateTime);

			// With no info, no element id or position is recorded.
			if (info != null) {
				if (KgStringUtils.isNotBlank(info.getElemId()))
					put(KgSignName.DIVID, info.getElemId());
				put(KgSignName.STYLELEFT, info.getLeft());
				put(KgSignName.STYLETOP, info.getTop());
			}

			if (isNotEnhance())
				bi = noEnhance(info);
			else
				bi = enhance(info);

			signatureId = KgUtils.uuid();

			// Each summary line is a key=value pair ending in CRLF, except the last Datetime line,
			// which has no trailing break.
			StringBuffer docValue = new StringBuffer();
			docValue.append("Application=" + get(KgSignName.IEVERSION)
					+ KgSignatureConstants.FIELD_LINE_BREAK_SPLIT_PATTEN);
			docValue.append("UnitName=" + signInfo.getUnitName()
					+ KgSignatureConstants.FIELD_LINE_BREAK_SPLIT_PATTEN);
			docValue.append("UserName=" + signInfo.getUserName()
					+ KgSignatureConstants.FIELD_LINE_BREAK_SPLIT_PATTEN);
			docValue.append("SignatureSN=" + signInfo.getSignSn()
					+ KgSignatureConstants.FIELD_LINE_BREAK_SPLIT_PATTEN);
			docValue.append("Signature=" + signInfo.getSignName()
					+ KgSignatureConstants.FIELD_LINE_BREAK_SPLIT_PATTEN);
			docValue.append("Datetime=" + get(KgSignName.NOWTIME));

			put(KgSignName.DOCVALUE, docValue.toString());
			
			// The signed result is both returned and stored under ORI_DATA in the property map.
			String signedData = complete(signInfo);
			pros.put(KgSignName.ORI_DATA, signedData);
			return signedData;
		} catch (Exception e) {
			// Every exception from the steps above, including those from the helpers, is wrapped
			// with SYSTEM_ERROR together with the inputs.
			throw new KgException(e, KgCommonsError.SYSTEM_ERROR, info,
					protectedDatas);
		}
	}

	public String getSignatureId() {
		return signatureId;
	}

	public BufferedImage getImage() {
		return bi;
	}

	public KgSignatureExec setSigned(boolean signed) {
		// Must be called before runSignature for the certificate step to run.
		put(KgSignName.SIGNED, signed ? "1" : "0");
		return this;
	}

	public KgSignatureExec setAppName(String appName) {
		// An empty or null name falls back to "java", so the stored value looks like "java (" +
		// version + ")".
		String ieversion = (KgStringUtils.isNotEmpty(appName) ? appName : "java")
				+ " (" + KgXmlProperties.getVersion() + ")";
		put(KgSignName.IEVERSION, ieversion);
		return this;
	}

	public KgSignatureExec setEnableMove(boolean enableMove) {
		// Movable is stored as "-1", and fixed as "0".
		if (enableMove)
			put(KgSignName.ENABLEMOVE, "-1");
		else
			put(KgSignName.ENABLEMOVE, "0");
		return this;
	}

	public KgSignatureExec setSignatureOrder(int signatureOrder) {
		put(KgSignName.SIGNATUREORDER, String.valueOf(signatureOrder));
		return this;
	}

	public KgSignatureExec setSignatureIp(String signatureIp) {
		put(KgSignName.SIGNATUREIP, signatureIp);
		return this;
	}

	public KgSignatureExec setExtParam(String extParam, String extParam1,
			String extParam2) {
		// A blank argument is skipped, which leaves any earlier value for that key in place.
		if (KgStringUtils.isNotBlank(extParam))
			put(KgSignName.EXTPARAM, extParam);
		if (KgStringUtils.isNotBlank(extParam1))
			put(KgSignName.EXTPARAM1, extParam1);
		if (KgStringUtils.isNotBlank(extParam2))
			put(KgSignName.EXTPARAM2, extParam2);
		return this;
	}

	private String complete(SignInfo signInfo)
			throws UnsupportedEncodingException {
		// The inherited complete produces the result, and the success log entry is written only if
		// that call does not throw.
		String result = super.complete();

		// 记录日志
		saveLog(signInfo, documentName + "签章成功", "00", "13");

		return result;
	}

}
