/*
 * Holds one signature's properties in a map keyed by KgSignName. resolve reads them from a Base64
 * block of CRLF-separated "key=value" lines, and complete writes them back in the same form. put
 * and get encode or decode each annotated value, using either the Utf8Type or the EncodeType of
 * the key depending on the UTF8CODE property. Signing and verification build an extra-parameter
 * map from these properties and pass it to an ICertSignature, which is set explicitly or derived
 * from SIGNATURE_TYPE, JAVASIGN and SEALTYPE. Image methods decode IMGVALUE, resize it, overlay
 * signer text and time, and apply flag-driven effects, while helpers convert protected fields
 * between lists, delimited strings and XML.
 */
package com.kg.core;

import com.kg.commons.ColorTools;
import com.kg.commons.HMACMD5;
import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;
import com.kg.commons.KgSignatureError;
import com.kg.commons.KgXmlProperties;
import com.kg.commons.ResolveIntUtil;
import com.kg.commons.factory.NoProxyKgFactory;
import com.kg.commons.utils.Base64Util;
import com.kg.commons.utils.ImageUtils;
import com.kg.commons.utils.MD5;
import com.kg.commons.utils.SystemParamter;
import com.kg.core.beans.KgProtectedData;
import com.kg.core.beans.KgSealInfo;
import com.kg.core.beans.KgSignName;
import com.kg.core.beans.aid.EncodeType;
import com.kg.core.beans.aid.Utf8Type;
import com.kg.lang.KgStringUtils;
import com.kg.services.base.beans.KgTextInfo;
import com.kg.services.base.beans.Result;
import com.kg.services.base.beans.enums.TextInfoPosType;
import com.kg.services.cert.CertType;
import com.kg.services.cert.ICertSignature;
import com.kg.services.cert.beans.KgCertificate;
import com.kg.services.cert.beans.KgServerCertificate;
import com.kg.services.cert.impl.KeyCertSignature;
import com.kg.services.cert.impl.ServerCertSignature;
import com.kg.services.sign.ISignManager;
import com.kg.services.sign.beans.LogInfo;
import com.kg.services.sign.impl.SignInfo;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Apart from the optional certSignature and the generatePic switch, all state lives in pros.
 * Callers either run resolve before reading values, or fill the map through put or SetProp before
 * calling complete.
 */
public abstract class AKgSignature {

	/**
	 * 是否生成图片表示印章:默认为true
	 */
	protected boolean generatePic = true;
	
	public boolean isGeneratePic() {
		return generatePic;
	}

	/**
	 * 设置是否生成图片表示印章
	 * @param generatePic true表示生成,false表示不生成
	 */
	public void setGeneratePic(boolean generatePic) {
		this.generatePic = generatePic;
	}
	/**
	 * 每厘米像素数(96 DPI)
	 */
	protected static final Float PIXELS_PER_CM = 37.795277F;
	/**
	 * 证书实例,为空时根据签章属性获取
	 */
	private ICertSignature certSignature = null;
	/**
	 * Holds values in their stored, encoded form: put encodes on the way in and get decodes on the
	 * way out. Direct reads of this map, as in isUTF8, isNotEnhance and the colour and size
	 * lookups, therefore see the encoded text.
	 */
	protected Map<KgSignName, String> pros = new HashMap<KgSignName, String>();
	/**
	 * 解析签章数据,初始化签章属性
	 * @param signature
	 */
	protected void resolve(String signature) {
		// Blank input is rejected before anything is stored, so a failed call leaves the map
		// untouched.
		if (KgStringUtils.isBlank(signature))
			throw new KgException(KgSignatureError.SIGNATURE_SIGNATUREDATA_ERROR);
		// Keeps the original Base64 text so that getKgSealInfo can attach it to errors; complete
		// removes it so it is not written back out.
		pros.put(KgSignName.ORI_DATA, signature);
		// The whole block is decoded with ISO-8859-1 on both sides and no certificate, so each
		// byte becomes one char. Decoding of individual fields is left to get.
		String signResult = decode(signature, "ISO-8859-1", "ISO-8859-1", null);
		try {
			// Each line is split at its first '=', so values may themselves contain '='. For
			// example, "A=b=c" gives key "A" and value "b=c". A line without '=' gives index -1,
			// and substring(0, -1) throws; that error is reported together with the offending
			// line.
			String[] lines = signResult.split("\r\n");
			for (int i = 0; i < lines.length; i++) {
				try {
					int index = lines[i].indexOf("=");
					String key = lines[i].substring(0, index).trim();
					String value = lines[i].substring(index + 1, lines[i].length());
					// Stores the value raw through pros.put rather than put, so it is not encoded
					// a second time. When a key repeats, the later line wins.
					pros.put(KgSignName.create(key), value);
				} catch (NullPointerException e) {
					throw new KgException(e, KgSignatureError.SIGNATURE_SIGNATURERESOLVE_ERROR, new Object[]{signature, lines[i]});
				} catch (IndexOutOfBoundsException e) {
					throw new KgException(e, KgSignatureError.SIGNATURE_SIGNATURERESOLVE_ERROR, new Object[]{signature, lines[i]});
				}
			}
		} catch (Exception e) {
			// Wraps any other failure, such as a null result from decode reaching split, with only
			// the whole signature as detail.
			throw new KgException(e, KgSignatureError.SIGNATURE_SIGNATURERESOLVE_ERROR, new Object[]{signature});
		}
	}
	/**
	 * 验证证书信息
	 * @param iCertSignature    验证
	 * @return  验证后的结果
	 */
	protected Result verifyCert(ICertSignature iCertSignature,  String url) {
		// KEYSN and SIGNSN are taken from the stored properties. URL is added only for
		// ServerCertSignature, so other implementations receive no URL entry.
		Map<String, String> extParam = new HashMap<String, String>();
		extParam.put("KEYSN", get(KgSignName.KEYSN));
		extParam.put("SIGNSN", get(KgSignName.CERTIFICATE));
		if (iCertSignature instanceof ServerCertSignature) {
			extParam.put("URL", url);
		}
		return iCertSignature.verifyCert(get(KgSignName.CERTCONTEXT), extParam);
	}
	/**
	 * 验证签名完整性以及证书
	 * @param src        待验证的数据
	 * @param iCertSignature    
	 * @return    验证后的结果
	 */
	protected boolean verifySign(String src, ICertSignature iCertSignature,String url) {
		Map<String, String> extParam = new HashMap<String, String>();
		extParam.put("KEYSN", get(KgSignName.KEYSN));
		extParam.put("SIGNSN", get(KgSignName.CERTIFICATE));
		if (iCertSignature instanceof ServerCertSignature) {
			extParam.put("URL", url);
		}
		// Packs CERTCONTEXT and SIGNEDDATA into a KgServerCertificate whichever implementation is
		// passed, and verifies src against them.
		KgServerCertificate kgCertificate = new KgServerCertificate();
		kgCertificate.setCertContext(get(KgSignName.CERTCONTEXT));
		kgCertificate.setSignedData(get(KgSignName.SIGNEDDATA));
		return iCertSignature.verifySign(kgCertificate, src, extParam);
	}
	/**
	 * 签名
	 * @param src   需要签名的数据
	 * @param certSignature
	 * @param signinfo
	 */
	protected void runCert(String src, ICertSignature certSignature, SignInfo signinfo) {
		// Starts from the stored SIGNTYPE, but every branch below overwrites it, so the recorded
		// type always follows the class of the implementation.
		String signType = get(KgSignName.SIGNTYPE);
		Map<String, String> extParam = new HashMap<String, String>();
		extParam.put("SIGNSN", signinfo.getSignSn());
		if (certSignature instanceof KeyCertSignature) {
			// Builds the path of the key certificate from the key serial through KgXmlProperties,
			// with ".pfx" appended.
			String pfxpath = KgXmlProperties.getCertPath(signinfo.getKeySn()) + ".pfx";
			extParam.put("CERTPATH", pfxpath);
			extParam.put("CERTPWD", "<CERT_PASSWORD>");
			signType = CertType.KEY.name();
		}else if (certSignature instanceof ServerCertSignature) {
			extParam.put("KEYSN", signinfo.getKeySn());
			extParam.put("URL", signinfo.getKeyUrl());
			signType = CertType.SERVER.name();
		}else{
			// Every implementation that is neither a key nor a server certificate is recorded as
			// THIRDPARTY. It receives the key serial and the three EXTPARAM properties, keyed by
			// their enum names.
			extParam.put("KEYSN", signinfo.getKeySn());
			extParam.put(KgSignName.EXTPARAM.toString(),get(KgSignName.EXTPARAM));
			extParam.put(KgSignName.EXTPARAM1.toString(),get(KgSignName.EXTPARAM1));
			extParam.put(KgSignName.EXTPARAM2.toString(),get(KgSignName.EXTPARAM2));
			signType = CertType.THIRDPARTY.name();
		}
		KgCertificate cert = certSignature.sign(src, extParam);
		// Stores the signing results through put, so annotated keys are encoded. SIGNEDLENGTH is
		// the character length of the signed-data string. Setting JAVASIGN to "1" later makes
		// getWorkCertSignature choose SERVER when SIGNATURE_TYPE is not "java".
		put(KgSignName.SIGNTYPE, signType).put(KgSignName.SIGNEDDATA, cert.getSignedData()).put(KgSignName.SIGNED, "1").put(KgSignName.SIGNEDLENGTH, String.valueOf(cert.getSignedData().length())).put(
				KgSignName.CERTCONTEXT, cert.getCertContext()).put(KgSignName.JAVASIGN, "1");
	}
	/**
	 * 保存日志
	 * @param signInfo    签章实例
	 * @param msg        签名返回信息
	 * @param type        签名类型
	 * @param sort        排序代码:可自定义
	 */
	protected void saveLog(SignInfo signInfo, String msg,String type,String sort) {
		// The log manager is looked up by the seal type of signInfo. The IP address comes from the
		// SIGNATUREIP property, and type and sort are stored as given.
		ISignManager signManager = NoProxyKgFactory.getManager(ISignManager.class, signInfo.getSealType());
		LogInfo loginfo = new LogInfo();
		loginfo.setLogMemo(msg);
		loginfo.setServerUrl(signInfo.getKeyUrl());
		if (signInfo != null) {
			loginfo.setKeySN(signInfo.getKeySn());
			loginfo.setSignSN(signInfo.getSignSn());
		}
		loginfo.setLogIP(get(KgSignName.SIGNATUREIP));
		loginfo.setLogType(type);
		loginfo.setLogSort(sort);
		signManager.saveLog(loginfo);
	}
	/**
	 * 得到ISO-8859-1单字节字符串
	 * @param src
	 * @return
	 */
	protected String toANSI(String src) {
		if (KgStringUtils.isBlank(src)) {
			return "";
		}
		String result = null;
		try {
			// Reads the bytes of src in SystemParamter.CHARSET back as ISO-8859-1, one char per
			// byte, so a multibyte character becomes several chars. fromANSI reverses this. A
			// blank input returns "", and an unsupported charset leaves the result null.
			result = new String(src.getBytes(SystemParamter.CHARSET), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {}
		return result;
	}
	/** 
	 * 得到原来字符串内容
	 * @param src
	 * @return
	 */
	protected String fromANSI(String src) {
		if (KgStringUtils.isBlank(src)) {
			return "";
		}
		String result = null;
		try {
			// Reverses toANSI: each char becomes one ISO-8859-1 byte, and the bytes are decoded
			// with SystemParamter.CHARSET.
			result = new String(src.getBytes("ISO-8859-1"), SystemParamter.CHARSET);
		} catch (UnsupportedEncodingException e) {}
		return result;
	}
	/**
	 * 是否是UTF-8环境
	 * @return
	 */
	protected boolean isUTF8() {
		// Only the exact raw string "1" selects the UTF-8 tables in put and get. An absent value
		// or any other value selects the EncodeType tables.
		if ("1".equals(pros.get(KgSignName.UTF8CODE))) {
			return true;
		}
		return false;
	}
	/**
	 * Base64加密
	 * @param val    原字符串
	 * @param byteCode    byte[]编码
	 * @param strCode    String编码
	 * @param signsn    签章证书
	 * @return
	 */
	protected String encode(String val, String byteCode, String strCode, String signsn) {
		try {
			// Returns null when byteCode is not a supported charset. val must not be null.
			return Base64Util.encode(val.getBytes(byteCode), strCode, signsn);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	/**
	 * Base64解密
	 * @param val    需要解密的字符串
	 * @param byteCode    byte[]编码
	 * @param strCode    String编码
	 * @param signsn    签章证书
	 * @return    解密后的字符串
	 */
	protected String decode(String val, String byteCode, String strCode, String signsn) {
		try {
			// The same contract as encode: the bytes of val are taken in byteCode and handed to
			// Base64Util with strCode and signsn; an unsupported charset returns null.
			return Base64Util.decode(val.getBytes(byteCode), strCode, signsn);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	/**
	 * 得到保护字段内容,换行替换为@_@
	 * @return
	 */
	protected String getWebDocValue() {
		// Returns WEBDOCVALUE with its CRLF breaks replaced by "@_@", the joined form that
		// getSummary and toKgProtectedDatas split on.
		String docValue = get(KgSignName.WEBDOCVALUE);
		if(docValue!=null)
			docValue=docValue.replaceAll("\r\n", "@_@");
		return docValue;
	}
	/**
	 * 得到校验属性内容
	 * @return
	 */
	protected Map<String, String> getDocValue() {
		Map<String, String> map = new HashMap<String, String>();
		String docValue = get(KgSignName.DOCVALUE);
		// Each line is split at its first '='. A missing DOCVALUE, or a line without '=', throws;
		// getKgSealInfo wraps that failure.
		String[] docValues = docValue.split("\r\n");
		for (int i = 0; i < docValues.length; i++) {
			int eqIndex = docValues[i].indexOf("=");
			map.put(docValues[i].substring(0, eqIndex), docValues[i].substring(eqIndex + 1));
		}
		return map;
	}
	/**
	 * 得到摘要信息
	 * @param signsn     签章证书
	 * @param encryptData     待计算摘要的数据
	 * @return    Base64(MD5摘要)+%+Base64(HMAC-MD5摘要)
	 */
	protected String getSummary(String signsn, String encryptData) {
		//得到编码：UTF-8/GBK
		String code = isUTF8() ? "UTF-8" : "GBK";
		// Both digests are computed over bytes in UTF-8 or GBK, depending on isUTF8.
		try {
			String signatureValue = null;//签章值
			String signatureValue_MD5 = null;//单向摘要值
			String signatureValue_HMACMD5 = null;//双向摘要
			MD5 md5 = new MD5();
			String webDocValue = encryptData;
			// Appends "@_@" unless the text already ends with it, then turns every "@_@" into
			// CRLF. So "A=1@_@B=2" is hashed as "A=1\r\nB=2\r\n". Blank input gets no trailing
			// separator.
			if (KgStringUtils.isNotBlank(webDocValue) && !webDocValue.endsWith("@_@")) {
				webDocValue = webDocValue + "@_@";
			}
			webDocValue = webDocValue.replaceAll("@_@", "\r\n");
			signatureValue_MD5 = md5.md5Str(webDocValue.getBytes(code));
			String key = "<HMAC_KEY>";
			byte[] hmacBytes;
			try {
				// The HMAC key is converted with the platform default charset, while the data uses
				// the charset chosen above.
				hmacBytes = HMACMD5.getHmacMd5Bytes(key.getBytes(), webDocValue.getBytes(code));
			} catch (NoSuchAlgorithmException e) {
				throw new KgException(e, KgCommonsError.SYSTEM_ERROR);
			}
			// Passing the raw digest bytes through ISO-8859-1 maps each byte to one char and back,
			// so the bytes reach Base64 unchanged.
			signatureValue_HMACMD5 = new String(hmacBytes, "ISO-8859-1");
			signatureValue_HMACMD5 = Base64Util.encode(signatureValue_HMACMD5.getBytes("ISO-8859-1"), "ISO-8859-1", signsn);
			signatureValue_MD5 = Base64Util.encode(signatureValue_MD5.getBytes("ISO-8859-1"), "ISO-8859-1", signsn);
			// Joins the two Base64 digests as "md5%hmac". A charset error yields null instead.
			signatureValue = signatureValue_MD5 + "%" + signatureValue_HMACMD5;
			return signatureValue;
		} catch (UnsupportedEncodingException e1) {
			return null;
		}
	}

	/**
	 * 加入签章属性,对不同属性进行处理
	 * @param key
	 * @param value
	 * @return
	 */
	protected AKgSignature put(KgSignName key, Object value) {
		// A null value is stored as "". Keys without an annotation are stored as given, with no
		// encoding.
		String val = value == null ? "" : value.toString();
		if (key.getAnnot() != null) {
			// For the certificate-bound cases, CERTIFICATE is read through get at the moment of
			// the call, so it has to be stored first to take part; if it is absent, null is passed
			// instead.
			if (isUTF8()) {
				Utf8Type utf8Type = key.getType();
				switch (utf8Type) {
				case UTF8_SIGNSN:
					val = encode(val, "UTF-8", "ISO-8859-1", get(KgSignName.CERTIFICATE));
					break;
				case UTF8:
					val = encode(val, "UTF-8", "ISO-8859-1", null);
					break;
				case ISO_8859_1_SIGN:
					val = encode(val, "ISO-8859-1", "ISO-8859-1", get(KgSignName.CERTIFICATE));
					break;
				case ANSI:
					val = toANSI(val);
					break;
				// Stores the getSummary digest in place of the value. get has no MD5 case, so
				// reading this key later returns the digest string, not the original text.
				case MD5:
					val = getSummary(get(KgSignName.CERTIFICATE), val);
					break;
				default:
					break;
				}
			} else {
				EncodeType etype = key.isAnsi();
				switch (etype) {
				case BASE64_GBK_SIGNSN:
					val = encode(val, SystemParamter.CHARSET, "ISO-8859-1", get(KgSignName.CERTIFICATE));
					break;
				case BASE64_GBK:
					val = encode(val, SystemParamter.CHARSET, "ISO-8859-1", null);
					break;
				case BASE64_UTF_8_SIGN:
					val = encode(val, "UTF-8", "ISO-8859-1", get(KgSignName.CERTIFICATE));
					break;
				case BASE64_UTF_8:
					val = encode(val, "UTF-8", "ISO-8859-1", null);
					break;
				case ANSI:
					val = toANSI(val);
					break;
				case MD5:
					val = getSummary(get(KgSignName.CERTIFICATE), val);
					break;
				default:
					break;
				}
			}
		}
		// Overwrites any earlier value stored under this key.
		pros.put(key, val);
		return this;
	}
	/**
	 * 取值属性,对不同属性进行处理
	 * @param key
	 * @return
	 */

	public String get(KgSignName key) {
		String val = pros.get(key);
		// Both absent and "" read as null, so a value put as null comes back as null.
		if (val != null && !"".equals(val)) {
			if (key.getAnnot() != null) {
				if (isUTF8() && KgStringUtils.isNotBlank(val)) {
					Utf8Type annot = key.getType();
					// Each case mirrors the matching case in put: the stored text is taken as
					// ISO-8859-1 bytes and decoded with the charset and certificate that were used
					// to encode it.
					switch (annot) {
					case UTF8_SIGNSN:
						val = decode(val, "ISO-8859-1", "UTF-8", get(KgSignName.CERTIFICATE));
						break;
					case UTF8:
						val = decode(val, "ISO-8859-1", "UTF-8", null);
						break;
					case ISO_8859_1_SIGN:
						val = decode(val, "ISO-8859-1", "ISO-8859-1", get(KgSignName.CERTIFICATE));
						break;

					case ANSI:
						val = fromANSI(val);
						break;
					default:
						break;
					}
				} else {
					EncodeType etype = key.isAnsi();
					switch (etype) {
					case BASE64_GBK_SIGNSN:
						val = decode(val, "ISO-8859-1", SystemParamter.CHARSET, get(KgSignName.CERTIFICATE));
						break;
					case BASE64_GBK:
						val = decode(val, "ISO-8859-1", SystemParamter.CHARSET, null);
						break;
					case BASE64_UTF_8_SIGN:
						val = decode(val, "ISO-8859-1", "UTF-8", get(KgSignName.CERTIFICATE));
						break;
					case BASE64_UTF_8:
						val = decode(val, "ISO-8859-1", "UTF-8", null);
						break;
					case ANSI:
						val = fromANSI(val);
						break;
					default:
						break;
					}
				}
			}
			return val;
		}
		return null;
	}
	
	/**
	 * 移除属性
	 * @param key    签名属性
	 * @return
	 */
	protected String remove(KgSignName key) {
		// Returns the raw stored value, not the decoded one.
		return pros.remove(key);
	}

	/**
	 * 获取证书实例
	 * @return    证书实例
	 */
	public ICertSignature getCertSignature() {
		return certSignature;
	}
	/**
	 * 获取所有签章属性
	 * @return    签章属性
	 */
	public Map<KgSignName, String> getProp() {
		// Returns the live map, so changes made by callers alter this signature directly, and the
		// values are in their encoded form.
		return pros;
	}
	/**
	 * 设置证书实例
	 * @return
	 */
	public AKgSignature setCertSignature(ICertSignature certSignature) {
		this.certSignature = certSignature;
		return this;
	}
	/**
	 * 判断布尔值
	 * @param val    0,false为false
	 * @return        true false
	 */
	protected boolean delphiBoolean(String val) {
		// null, "0" and "false" in any letter case give false; every other value gives true,
		// including "" and "1". For example, "FALSE" gives false.
		if (val != null && !"0".equals(val) && !"false".equals(val.toLowerCase())) {
			return true;
		}
		return false;
	}
	/**
	 * 标识是否为手写签名
	 * @return true非手写签名 false为手写签名
	 */
	protected boolean isNotEnhance() {
		// ENHANCE is read raw. A blank or absent value selects the plain image path in getImage.
		return KgStringUtils.isBlank(pros.get(KgSignName.ENHANCE));
	}
	/**
	 * 根据文本位置设置签名文本
	 * @param textinfo    签名文本
	 * @param showTime    是否显示时间
	 * @param nowTime     当前时间
	 * @param timeformat     时间格式
	 * @return 最终签名文本
	 */
	protected KgTextInfo getTextinfoByNoEnhance(KgTextInfo textinfo, boolean showTime,String nowTime,String timeformat) {
		// 获取签名文本
		String signText = textinfo.getSignText();
		// 判断文本内容位置
		if(TextInfoPosType.SOUTH_RIGHT.equals(textinfo.getPosType())){
			// At SOUTH_RIGHT the time goes on the same line, after a space, and word breaking is
			// switched off.
			signText = signText + (showTime ? " " + nowTime: "");
			textinfo.setBreakWord(false);
		} else {
			if(TextInfoPosType.CENTER_MIDDLE.equals(textinfo.getPosType())){
				// At CENTER_MIDDLE nothing changes unless showTime is set. The 1x1 image exists
				// only to supply a Graphics2D for measuring the time in the text's font.
				String timeText=nowTime;
				if(showTime){
					// 创建1x1的临时图片以获取字体度量
					BufferedImage tempImage = new BufferedImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR_PRE);
					Graphics2D g = tempImage.createGraphics();
					FontMetrics fm = g.getFontMetrics(new Font(textinfo.getFontName(),textinfo.getFontStyle(),textinfo.getFontSize()));
					//计算时间文本的长度
					int stringWidth = fm.stringWidth(timeText);
					//取得印章的宽度
					int width = Integer.valueOf(get(KgSignName.IMGWIDTH));
					// The time is split only when it is wider than IMGWIDTH and timeformat is
					// "15". The first 10 chars form one line and the text from index 11 the next,
					// so the char at index 10 is dropped. For example, a 19-char time becomes 10
					// chars, a CRLF, and 8 chars. nowTime must be at least 11 chars long.
					if(stringWidth>width&& ("15".equals(timeformat))){
						timeText=nowTime.substring(0, 10) + "\r\n" + nowTime.substring(11);
					}
					g.dispose();
					if(KgStringUtils.isEmpty(signText)){
						signText = timeText;
					}else{
						signText = signText + "\r\n" + timeText;
					}
				}
			} else {
				// Every other position is forced to SOUTH_RIGHT. Here the time is split whenever
				// the format is blank or "15", whatever its width.
				textinfo.setPosType(TextInfoPosType.SOUTH_RIGHT);
				if(showTime&&(KgStringUtils.isBlank(timeformat)||"15".equals(timeformat))){
					nowTime = nowTime.substring(0, 10) + "\r\n" + nowTime.substring(11);
				}
				if(KgStringUtils.isEmpty(signText)){
					signText = (showTime ? nowTime : "");
				}else{
					signText = signText + (showTime ? "\r\n" + nowTime : "");
				}
			}
		}
		// textinfo is changed in place and also returned.
		textinfo.setSignText(signText);
		return textinfo;
	}
	/**
	 * 生成印章图片
	 * @param bi    印章图片
	 * @param rInt    印章属性
	 * @return 生成的印章图片
	 */
	protected BufferedImage getImageByNoEnhance(BufferedImage bi, int rInt) {
		// With generatePic off, the decoded image is returned unscaled and without text.
		if(isGeneratePic()){
			List<KgTextInfo> textinfos=new ArrayList<KgTextInfo>();
			String signText=get(KgSignName.SIGNTEXT);
			// A text block is added only when SIGNTEXT or NOWTIME is present. Otherwise the list
			// stays empty and getSignatureImage applies only alpha and the rInt effects.
			if(signText!=null||get(KgSignName.NOWTIME)!=null){
				KgTextInfo textinfo=new KgTextInfo(signText==null?"":signText);
				// The raw SIGNATURECOLOR must parse as an int and is converted through
				// ColorTools.getDelphiRGB. The raw SIGNATURESIZE is enlarged by 3 points.
				textinfo.setFontColor(ColorTools.getDelphiRGB(Integer.valueOf(pros.get(KgSignName.SIGNATURECOLOR))).getRGB());
				textinfo.setFontName(get(KgSignName.SIGNATUREFONT));
				textinfo.setFontSize(Integer.valueOf(pros.get(KgSignName.SIGNATURESIZE))+3);
				// A blank IDEAPOSTION, or the value "999", maps to position 0.
				textinfo.setPosType(TextInfoPosType.valueByPos(Integer.valueOf(KgStringUtils.isBlank(get(KgSignName.IDEAPOSTION))||"999".equals(get(KgSignName.IDEAPOSTION))?"0":get(KgSignName.IDEAPOSTION))));
				textinfo.setFontStyle(delphiBoolean(get(KgSignName.BOLD))?Font.BOLD:Font.PLAIN);
				textinfo=getTextinfoByNoEnhance(textinfo,delphiBoolean(get(KgSignName.SHOWTIME)),get(KgSignName.NOWTIME),get(KgSignName.TIMEFORMAT));
				textinfos.add(textinfo);
			}
			// IMGWIDTH and IMGHEIGHT must both be present and numeric.
			Float imgWidth = Float.valueOf(get(KgSignName.IMGWIDTH));
			Float imgHeight = Float.valueOf(get(KgSignName.IMGHEIGHT));

			// 计算服务器生成图片缩放比例
			int srcWidth = bi.getWidth(null);
			int srcHeight = bi.getHeight(null);
			BufferedImage resized = bi;
			// 根据缩放比 进行图片缩放
			if (imgWidth.intValue() != srcWidth || imgHeight.intValue() != srcHeight) {
				// Resizes only when the truncated target size differs from the source. The factors
				// are target over source, so a width of 200 scaled to 150 gives 0.75.
				resized = ImageUtils.resize(bi, imgWidth / bi.getWidth(null), imgHeight / bi.getHeight(null));
			}
			return getSignatureImage(resized, textinfos, rInt);

		}else{
			return bi;
		}
	}
	/**
	 * 手写签名
	 * @param bi    印章图片
	 * @param rInt    印章属性
	 * @return 生成的印章图片
	 */

	protected BufferedImage getImageByEnhance(BufferedImage bi, int rInt) {
		// 得到签名笔迹信息
		String textInfo = get(KgSignName.TEXTINFO);
		if (KgStringUtils.isNotBlank(textInfo)) {
		}
		return bi;
	}
	/**
	 * 得到印章图片并设置图片属性
	 * @param rInt    印章属性
	 * @return    返回设置好的印章图片
	 */
	protected BufferedImage getImage(int rInt) {
		String imgValue = get(KgSignName.IMGVALUE);
		String signSn = get(KgSignName.CERTIFICATE);
		// IMGVALUE is Base64-decoded with the certificate serial, then read by ImageIO.
		byte[] image = Base64Util.decode(imgValue, "ISO-8859-1", signSn);
		BufferedImage bi = null;
		try {
			// 通过图片的文件流 生成 BufferedImage
			bi = ImageIO.read(new ByteArrayInputStream(image));
		} catch (IOException e) {
			throw new KgException(e, KgCommonsError.SYSTEM_PICTURE_ERROR, new Object[] { imgValue,image });
		}
		// A blank ENHANCE selects the text-overlay path; anything else goes to getImageByEnhance.
		if (isNotEnhance())
			return getImageByNoEnhance(bi, rInt);
		return getImageByEnhance(bi, rInt);
	}
	/**
	 * 添加文本
	 * @param bi    印章图片
	 * @param textinfos    文本信息
	 * @param rInt    边框和防复制功能标志位
	 * @return
	 */
	protected BufferedImage getSignatureImage(BufferedImage bi, List<KgTextInfo> textinfos, int rInt) {
		// Alpha is applied first and the text next, so the invalid mark (flag 1) and the anti-copy
		// step (flag 2) are drawn over the text. Both flags may apply in the same call.
		bi = ImageUtils.alpha(bi);
		// 添加文字
		BufferedImage withText = ImageUtils.addText(bi, textinfos);
		// 失效设置
		if (ResolveIntUtil.resolve(rInt, 1)) {
			withText = ImageUtils.invalidImg(withText, 1.00, 1.00);
		}
		// 防止复制功能添加
		if (ResolveIntUtil.resolve(rInt, 2)) {
			withText = ImageUtils.decrypt(withText);
		}
		return withText;
	}
	/**
	 * 根据签章属性获取证书实例
	 * @return
	 */
	protected ICertSignature getWorkCertSignature() {
		// An explicitly set instance always wins. A derived instance is not stored back in the
		// field, so each call asks the factory again.
		ICertSignature certSignature = this.certSignature;
		if (certSignature == null) {
			String signature_type = get(KgSignName.SIGNATURE_TYPE);
			// When SIGNATURE_TYPE is "java", SIGNTYPE must name a CertType constant;
			// CertType.valueOf rejects anything else. Otherwise JAVASIGN "1" selects SERVER,
			// SEALTYPE "KEY" selects KEY, and every remaining case selects CLIENT.
			if ("java".equals(signature_type)) {
				String signtype = get(KgSignName.SIGNTYPE);
				certSignature = NoProxyKgFactory.getManager(ICertSignature.class, CertType.valueOf(signtype));
			} else {

				if ("1".equals(get(KgSignName.JAVASIGN))) {
					certSignature = NoProxyKgFactory.getManager(ICertSignature.class, CertType.SERVER);
				} else {
					String sealtype = get(KgSignName.SEALTYPE);
					if (CertType.KEY.name().equals(sealtype)) {
						certSignature = NoProxyKgFactory.getManager(ICertSignature.class, CertType.KEY);
					}else {
						certSignature = NoProxyKgFactory.getManager(ICertSignature.class, CertType.CLIENT);
					}
				}
			}
		}
		return certSignature;
	}

	/**
	 * 加入签章属性,对不同属性进行处理
	 * @param name
	 * @param value
	 * @return
	 */
	public AKgSignature SetProp(KgSignName name, String value) {
		// Behaves exactly like put, so annotated keys are encoded.
		return put(name, value);
	}
	/**
	 * 移除属性
	 * @param name
	 * @return
	 */
	public AKgSignature removeProp(KgSignName name) {
		remove(name);
		return this;
	}
	/**
	 *  生成签章数据,返回最终签章数据
	 * @return Base64加密后的最终签章数据
	 * @throws UnsupportedEncodingException
	 */
	public String complete() throws UnsupportedEncodingException {
		// ORI_DATA is dropped first, so a resolved signature does not carry its old Base64 text
		// into the new one.
		pros.remove(KgSignName.ORI_DATA);
		StringBuilder lines = new StringBuilder();
		for (Map.Entry<KgSignName, String> entry : pros.entrySet()) {
			// Writes the stored, already-encoded values in HashMap iteration order, so the line
			// order is not fixed. Keys are written through their toString.
			lines.append(lines.length() == 0 ? "" : "\r\n").append(entry.getKey()).append("=").append(entry.getValue());
		}
		String signResult = lines.toString();
		// Mirrors the decode in resolve: ISO-8859-1 bytes with no certificate.
		signResult = Base64Util.encode(signResult.getBytes("ISO-8859-1"), "ISO-8859-1", null);
		return signResult;
	}
	/**
	 * 返回字符数组:[0]字段描述,用;拼接;[1]字段内容,用@_@拼接;[2]字段控制,用换行拼接。
	 * @param list
	 * @return
	 */
	protected String[] toField(List<KgProtectedData> list) {
		// For fields a=1 and b=2 with descriptions "Name A" and "Name B", it returns "a=Name
		// A;b=Name B", "a=1@_@b=2" and "a=1\r\nb=1". A null or empty list gives three empty
		// strings. The control value is always 1.
		String[] strings = new String[3];
		StringBuffer val = new StringBuffer("");// 字段内容
		StringBuffer key = new StringBuffer("");// 字段描述
		StringBuffer control = new StringBuffer("");// 字段控制
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				if (i != 0) {
					val.append("@_@");
					key.append(";");
					control.append("\r\n");
				}
				KgProtectedData data = list.get(i);
				val.append(data.getFieldName() + "=" + data.getFieldValue());
				key.append(data.getFieldName() + "=" + data.getFieldDesc());
				control.append(data.getFieldName() + "=" + 1);
			}
		}
		strings[0] = key.toString();
		strings[1] = val.toString();
		strings[2] = control.toString();
		return strings;
	}
	/**
	 * 将字段集合转化为字段Map
	 * @param list
	 * @return
	 */
	protected Map<String, KgProtectedData> toMap(List<KgProtectedData> list) {
		// When field names repeat, the later entry wins. The list must not be null.
		Map<String, KgProtectedData> map = new HashMap<String, KgProtectedData>();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			KgProtectedData data = list.get(i);
			map.put(data.getFieldName(), data);
		}
		return map;
	}
	/**
	 * 将"名称=内容"形式的数组转化为Map
	 * @param fields
	 * @return  名称到内容的映射
	 */
	private Map<String, String> toMap(String[] fields) {
		Map<String, String> map = new HashMap<String, String>();
		String field = null;
		for (int i = 0; i < fields.length; i++) {
			field = fields[i];
			// Blank entries and entries without '=' are skipped. The rest are split at their first
			// '=', and a repeated name keeps its later value.
			if (KgStringUtils.isNotBlank(field)) {
				int index = field.indexOf("=");
				if (index > -1) {
					String name = field.substring(0, index);
					String value = field.substring(index + 1);
					map.put(name, value);
				}
			}
		}
		return map;
	}
	/**
	 * 将字段内容(换行拼接)和字段描述(;拼接)转化为字段Map
	 * @param fields
	 * @param fieldKey
	 * @return
	 */
	protected Map<String, KgProtectedData> toMap(String fields, String fieldKey) {
		Map<String, KgProtectedData> map = new HashMap<String, KgProtectedData>();
		// Unlike toField, the contents here are split on CRLF rather than "@_@". The names come
		// only from the contents, so a name without a description gets a null description.
		String[] fieldArray = fields.split("\r\n");
		String[] fieldKeyArray = fieldKey.split(";");
		Map<String, String> keyMap = toMap(fieldKeyArray);
		Map<String, String> valueMap = toMap(fieldArray);
		KgProtectedData data = null;
		for (String key : valueMap.keySet()) {
			data = new KgProtectedData(key, keyMap.get(key), valueMap.get(key));
			map.put(key, data);
		}
		return map;
	}
	/**
	 * 解析xml字符串,返回xpath匹配的元素
	 * @param xmlString
	 * @param xpath
	 * @return
	 */
	private List<Element> getNodes(String xmlString, String xpath) {

		ArrayList<Element> tmpList = null;
		try {

			SAXReader saxReader = new SAXReader();
			// Disallowing DOCTYPE declarations makes any XML that contains one fail to parse, and
			// that failure is reported as an XML protected-field error.
			saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Reader xmlReader = new StringReader(xmlString);
			saxReader.setEncoding("UTF-8");
			Document document = saxReader.read(xmlReader);
			if (document.getRootElement() == null) {
				throw new KgException(new KgCommonsError("XmlParser Object hasn't RootElement.", KgCommonsError.SYSTEM_ERROR.getCode()));
			}

			// Matches that are not Elements, such as attributes or text nodes, are dropped.
			List<?> contexts = document.selectNodes(xpath);
			tmpList = new ArrayList<Element>();
			for (int i = 0; i < contexts.size(); i++) {
				if (contexts.get(i) instanceof Element) {
					tmpList.add((Element) contexts.get(i));
				}
			}
			return tmpList;
		} catch (Exception e) {
			throw new KgException(e, KgSignatureError.SIGNATURE_XMLPROTECTED_ERROR, new Object[] { xmlString });
		}

	}
	/**
	 * 用xml字符串生成KgProtectedData集合
	 * @param protectedXml
	 * @return
	 * @throws KgException 
	 */
	public List<KgProtectedData> xmlToList(String protectedXml) throws KgException {
		List<KgProtectedData> protectedDatas = new ArrayList<KgProtectedData>();
		try {
			KgProtectedData kgProtectedData = null;
			String fieldName = null;
			String fieldDesc = null;
			String fieldValue = null;
			// Each Field child must carry an Index attribute naming its property; a child without
			// one throws, and the error is wrapped below.
			List<Element> elements = getNodes(protectedXml, "/Signature/Field");
			for (int i = 0; i < elements.size(); i++) {
				Element element = elements.get(i);
				Iterator<?> iter = element.elementIterator();
				Map<String, String> props=new HashMap<String, String>();
				while (iter.hasNext()) {
					Element child = (Element) iter.next();
					props.put(child.attribute("Index").getText(), child.getText());
				}
				// Only fields whose ProtectItem is "true", in any letter case, are kept, built
				// from their ID, Caption and VALUE children.
				if ("true".equalsIgnoreCase(props.get("ProtectItem"))) {
					fieldDesc = props.get("Caption");
					fieldName = props.get("ID");
					fieldValue = props.get("VALUE");
					kgProtectedData = new KgProtectedData(fieldName, fieldDesc, fieldValue);
					protectedDatas.add(kgProtectedData);
				}
			}
			return protectedDatas;
		} catch (Exception e) {
			throw new KgException(e, KgSignatureError.SIGNATURE_XMLPROTECTED_ERROR, new Object[] { protectedXml });
		}

	}
	/**
	 * 将一组字段名称、字段描述、字段值转换成字段集合
	 * @param field
	 * @param fieldVal
	 * @return
	 * @throws KgException 
	 */
	protected List<KgProtectedData> toKgProtectedDatas(String field, String fieldVal) throws KgException {
		List<KgProtectedData> data = new ArrayList<KgProtectedData>();
		if (KgStringUtils.isNotBlank(fieldVal)) {
			KgProtectedData kgProtectedData = null;
			// Values split on "@_@" and descriptions split on ";" are paired by position, and the
			// shorter array sets the count, so 3 values and 2 descriptions give 2 entries. field
			// must not be null when fieldVal is not blank.
			String[] fieldValues = fieldVal.split("@_@");
			String[] fieldNames = field.split(";");
			int length=fieldNames.length>fieldValues.length? fieldValues.length:fieldNames.length;
			for (int i = 0; i < length; i++) {
				int eqIndex = fieldValues[i].indexOf("=");
				int keyEqIndex = fieldNames[i].indexOf("=");
				String fieldName = null;
				String fieldDesc = null;
				String fieldValue = null;
				// Name and value come from the value entry, and the description is the text after
				// '=' in the matching description entry. A missing '=' leaves that part null.
				if (eqIndex > -1) {
					fieldName = fieldValues[i].substring(0, eqIndex);
					fieldValue = fieldValues[i].substring(eqIndex + 1);
				}
				if (keyEqIndex > -1) {
					fieldDesc = fieldNames[i].substring(keyEqIndex + 1);
				}
				kgProtectedData = new KgProtectedData(fieldName, fieldDesc, fieldValue);
				data.add(kgProtectedData);
			}
		}
		return data;
	}

	/**
	 * 返回签章实例
	 * @return 签章实例
	 */
	public KgSealInfo getKgSealInfo() {
		try {
			KgSealInfo sealInfo = new KgSealInfo();
			sealInfo.setKeySn(get(KgSignName.KEYSN));
			sealInfo.setSignatureIp(get(KgSignName.SIGNATUREIP));
			Map<String, String> map = getDocValue();
			// When KEYSN is blank, the key serial falls back to UserName from DOCVALUE.
			if(KgStringUtils.isBlank(get(KgSignName.KEYSN))){
				sealInfo.setKeySn(map.get("UserName"));
			}
			sealInfo.setAppName(map.get("Application"));
			sealInfo.setUnitName(map.get("UnitName"));
			sealInfo.setUserName(map.get("UserName"));
			sealInfo.setDatetime(map.get("Datetime"));
			sealInfo.setSignName(get(KgSignName.SIGNATURENAME));
			sealInfo.setSignSn(get(KgSignName.CERTIFICATE));
			sealInfo.setExtParam(get(KgSignName.EXTPARAM));
			sealInfo.setExtParam1(get(KgSignName.EXTPARAM1));
			sealInfo.setExtParam2(get(KgSignName.EXTPARAM2));
			sealInfo.setElemId(get(KgSignName.DIVID));
			sealInfo.setStyleLeft(get(KgSignName.STYLELEFT));
			sealInfo.setStyleTop(get(KgSignName.STYLETOP));
			sealInfo.setImgHeight(get(KgSignName.IMGHEIGHT));
			sealInfo.setImgWidth(get(KgSignName.IMGWIDTH));
			sealInfo.setSignatureOrder(get(KgSignName.SIGNATUREORDER));
			sealInfo.setEnableMove(delphiBoolean(get(KgSignName.ENABLEMOVE)));
			sealInfo.setSignText(get(KgSignName.SIGNTEXT));
			sealInfo.setSigned(delphiBoolean(get(KgSignName.SIGNED)));
			String xmlProtected = get(KgSignName.FIELDXML);
			List<KgProtectedData> data=null;
			// FIELDXML takes precedence. Without it, the fields are rebuilt from FIELDSLIST and
			// the "@_@"-joined WEBDOCVALUE.
			if(KgStringUtils.isNotEmpty(xmlProtected)){
				data=xmlToList(xmlProtected);
			} else { 
				data=toKgProtectedDatas(get(KgSignName.FIELDSLIST), getWebDocValue());
			}
			sealInfo.setProtectedData(data);
			return sealInfo;
		} catch (Exception e) {
			// Any failure is wrapped together with ORI_DATA, which is null after complete or when
			// the properties were set without resolve.
			throw new KgException(e, KgCommonsError.SYSTEM_ERROR, new Object[] { get(KgSignName.ORI_DATA) });
		}
	}
}
