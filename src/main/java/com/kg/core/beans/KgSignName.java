/*
 * Names seal properties by a case-sensitive string key and attaches per-name encoding rules taken
 * from SignNameAnnot. The public constants are the known names. The static block registers each
 * constant in allMap and, for annotated ones, stores the annotation in cacheMap under the same
 * key. create returns the registered constant for a known key and a fresh instance otherwise.
 * Because equals, hashCode and the annotation lookup all go through key alone, a fresh instance
 * with a known key behaves exactly like the constant. getType and isAnsi return null for names
 * without an annotation.
 */
package com.kg.core.beans;

import com.kg.commons.KgObject;
import com.kg.core.beans.aid.EncodeType;
import com.kg.core.beans.aid.SignNameAnnot;
import com.kg.core.beans.aid.Utf8Type;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/***
 * 相当于 属性名称
 * 如果需要拓展的属性名称 可以通过 create方法或者new
 *
 */
public class KgSignName extends KgObject{

	
	private static final long serialVersionUID = 3675679057202910600L;
	
	private String key = null;

	/**
	 * Maps a key to its annotation; it is filled only for constants that carry SignNameAnnot.
	 */
	private static Map<String, SignNameAnnot> cacheMap = new HashMap<String, SignNameAnnot>();
	
	/**
	 * Both maps are declared above the constants, so they already exist when the static block at
	 * the end of the class fills them.
	 */
	private static Map<String, KgSignName> allMap= new HashMap<String, KgSignName>();
	
	
	/**
	 * An unknown key gets a new instance on each call and is never added to allMap, so
	 * create("Foo") twice yields two distinct objects that are equal.
	 */
	public static KgSignName create(String key){
		KgSignName signname=allMap.get(key);
		if(signname==null){
			signname=new KgSignName(key);
		}
		return signname;
	}
	
	public Utf8Type getType(){
		SignNameAnnot utf8AndBase64 = getAnnot();
		if(utf8AndBase64 != null){
			return utf8AndBase64.type();
		}
		return null;
	}
	
	/**
	 * Returns the annotation's ansi EncodeType rather than a boolean, or null without an
	 * annotation.
	 */
	public EncodeType isAnsi(){
		SignNameAnnot utf8AndBase64 = getAnnot();
		if(utf8AndBase64 != null){
			return utf8AndBase64.ansi();
		}
		return null;
	}
	
	
	
	
	/**
	 * The lookup is by key, not by identity, so new KgSignName("DocValue") also finds the DocValue
	 * annotation.
	 */
	public SignNameAnnot getAnnot(){
		return cacheMap.get(key);
	}
	
	/**
	 * The public constructor does not register the instance, so only the constants below reach
	 * allMap.
	 */
	public KgSignName(String name){
		key=name;
	}
	
	/**
	 * The raw key is returned, so the name can be used directly as the property name text.
	 */
	public String toString() {
		return key;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((key == null) ? 0 : key.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		KgSignName other = (KgSignName) obj;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		return true;
	}

	
	
	/**
	 * Prints the registry, showing which keys the static block picked up.
	 */
	public static void main(String[] args) {
		System.out.println(allMap);
	}

	/**
	 * Constants without SignNameAnnot get no cacheMap entry, so getType and isAnsi return null for
	 * them.
	 */
	public static final KgSignName ORI_DATA=new KgSignName("ORI_DATA");
	
	/**
	 * "signatureType" here and "SignatureType" in SIGNATURETYPE differ only in case, so they are
	 * separate names with separate entries.
	 */
	public static final KgSignName SIGNATURE_TYPE =new KgSignName("signatureType");
	
	public static final KgSignName TEXTINFO =new KgSignName("textinfo");
	
	public static final KgSignName ENHANCE =new KgSignName("enhance");
	
	public static final KgSignName SIGNTYPE =new KgSignName("signType");
	
	public static final KgSignName SEALTYPE =new KgSignName("sealType");
	
	public static final KgSignName DIVID = new KgSignName("DivId");

	public static final KgSignName DOCUMENTID = new KgSignName("documentId");

	public static final KgSignName SIGNATUREORDER = new KgSignName("SignatureOrder");

	public static final KgSignName SIGNATUREIP = new KgSignName("SignatureIp");
	

	public static final KgSignName WEBCANCELORDER = new KgSignName("WebCancelOrder");

	public static final KgSignName STYLELEFT = new KgSignName("StyleLeft");

	public static final KgSignName STYLETOP = new KgSignName("StyleTop");

	public static final KgSignName JAVASIGN = new KgSignName("JavaSign");

	public static final KgSignName SIGNSERVER = new KgSignName("SignServer");

	public static final KgSignName IMGEXT = new KgSignName("ImgExt");

	public static final KgSignName SIGNATURE = new KgSignName("Signature");

	public static final KgSignName SIGNATURETYPE = new KgSignName("SignatureType");

	public static final KgSignName VERSION = new KgSignName("Version");

	public static final KgSignName PRINTCOUNT = new KgSignName("PrintCount");

	public static final KgSignName CHECK = new KgSignName("Check");

	public static final KgSignName PERCENT = new KgSignName("Percent");

	public static final KgSignName SIGNED = new KgSignName("Signed");

	public static final KgSignName SIGNEDLENGTH = new KgSignName("SignedLength");

	public static final KgSignName WINSTYLELEFT = new KgSignName("WinStyleLeft");

	public static final KgSignName WINSTYLETOP = new KgSignName("WinStyleTop");

	public static final KgSignName SAVEHISTORY = new KgSignName("SaveHistory");

	public static final KgSignName PERMISSIONNOTPASS = new KgSignName("PermissionNotPass");

	public static final KgSignName MUSTSIGNATURE = new KgSignName("MustSignature");

	public static final KgSignName SETPRINTED =  new KgSignName("SetPrinted");

	public static final KgSignName WWFONTCOLOR = new KgSignName("WWFontColor");

	public static final KgSignName WWFONTSIZE = new KgSignName("WWFontSize");

	public static final KgSignName IDEAPOSTION =new KgSignName("IdeaPostion");

	public static final KgSignName SIGNATURESIZE = new KgSignName("SignatureSize");

	public static final KgSignName SIGNATURECOLOR = new KgSignName("SignatureColor");

	public static final KgSignName SHOWTIME = new KgSignName("ShowTime");

	public static final KgSignName UTF8CODE = new KgSignName("UTF8CODE");

	public static final KgSignName IMAGEDATATYPE = new KgSignName("ImageDataType");

	public static final KgSignName DELAYDRAWOTHERINFO = new KgSignName("DelayDrawOtherinfo");

	public static final KgSignName DRAWTEXTORDER = new KgSignName("DrawTextOrder");

	public static final KgSignName CERTCONTEXT = new KgSignName("CertContext");

	public static final KgSignName SIGNEDDATA = new KgSignName("SignedData");

	public static final KgSignName TIMEFORMAT = new KgSignName("TimeFormat");

	public static final KgSignName BOLD = new KgSignName("Bold");

	public static final KgSignName DOCCONTROL = new KgSignName("DocControl");

	public static final KgSignName IMGWIDTH = new KgSignName("ImgWidth");

	public static final KgSignName IMGHEIGHT = new KgSignName("ImgHeight");

	public static final KgSignName CERTIFICATE = new KgSignName("Certificate");

	public static final KgSignName KEYSN = new KgSignName("KeySN");
	
	public static final KgSignName IMGVALUE = new KgSignName("ImgValue");
	
	public static final KgSignName DOCPROTECT = new KgSignName("DocProtect");
	
	public static final KgSignName CMWIDTH = new KgSignName("cmWidth");
	
	public static final KgSignName CMHEIGHT = new KgSignName("cmHeight");
	
	public static final KgSignName ENABLEMOVE = new KgSignName("EnableMove");
	

	@SignNameAnnot(ansi=EncodeType.ANSI)
	public static final KgSignName IEVERSION = new KgSignName("IeVersion");

	@SignNameAnnot(ansi=EncodeType.ANSI)
	public static final KgSignName SIGNATUREFONT = new KgSignName("SignatureFont");

	@SignNameAnnot(ansi=EncodeType.ANSI)
	public static final KgSignName SIGNATURETIME =new KgSignName("SignatureTime");

	@SignNameAnnot(ansi=EncodeType.ANSI)
	public static final KgSignName NOWTIME = new KgSignName("NowTime");

	/**
	 * 特殊处理的
	 */
	@SignNameAnnot(type=Utf8Type.UTF8_SIGNSN,ansi=EncodeType.BASE64_GBK_SIGNSN)
	public static final KgSignName DOCVALUE = new KgSignName("DocValue");
	
	@SignNameAnnot(ansi=EncodeType.ANSI,type=Utf8Type.ANSI)
	public static final KgSignName SIGNTEXT = new KgSignName("SignText");


	@SignNameAnnot(ansi=EncodeType.ANSI,type=Utf8Type.UTF8_SIGNSN)
	public static final KgSignName DOCUMENTNAME = new KgSignName("documentName");
	
	@SignNameAnnot(type=Utf8Type.UTF8_SIGNSN,ansi=EncodeType.BASE64_GBK_SIGNSN)
	public static final KgSignName FIELDXML = new KgSignName("FieldXML");

	@SignNameAnnot(type=Utf8Type.UTF8_SIGNSN,ansi=EncodeType.BASE64_GBK_SIGNSN)
	public static final KgSignName WEBDOCVALUE = new KgSignName("WebDocValue");


	@SignNameAnnot(type=Utf8Type.MD5,ansi=EncodeType.MD5)
	public static final KgSignName SIGNATUREVALUE = new KgSignName("SignatureValue");

	/**
	 * 特殊处理的
	 */
	@SignNameAnnot(type=Utf8Type.UTF8,ansi=EncodeType.BASE64_UTF_8)
	public static final KgSignName SIGNATURENAME = new KgSignName("SignatureName");
	
	/**
	 * name字段 保持utf8 动态
	 */
	@SignNameAnnot(type=Utf8Type.UTF8_SIGNSN,ansi=EncodeType.ANSI)
	public static final KgSignName FIELDSLIST = new KgSignName("FieldsList");
	
	
	@SignNameAnnot(type=Utf8Type.UTF8_SIGNSN,ansi=EncodeType.ANSI)
	public static final KgSignName EXTPARAM = new KgSignName("ExtParam");

	@SignNameAnnot(type=Utf8Type.UTF8_SIGNSN,ansi=EncodeType.ANSI)
	public static final KgSignName EXTPARAM1 = new KgSignName("ExtParam1");
	
	@SignNameAnnot(type=Utf8Type.UTF8_SIGNSN,ansi=EncodeType.ANSI)
	public static final KgSignName EXTPARAM2 = new KgSignName("ExtParam2");
	
	// 须在所有常量初始化之后执行，把常量及其注解登记到映射表中
	static{
		// getFields returns only public fields, including inherited ones, so the private static
		// members are never seen and the instanceof test below filters out any other public
		// fields.
		Field[] fields=KgSignName.class.getFields();
		for(int i=0;i<fields.length;i++){
			Field field=fields[i];
			KgSignName signname=null;
			Object sn=null;
			try {
				// For a static field, the object argument is ignored; if access fails, sn stays
				// null and the field is skipped.
				sn = field.get(KgSignName.class);
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}
			if(sn instanceof KgSignName){
				signname =(KgSignName)sn;
				 // If two constants shared a key, the later put would win, and Java does not
				 // specify the order in which getFields returns fields.
				 allMap.put(signname.key, signname);
				 SignNameAnnot utf8AndBase64=field.getAnnotation(SignNameAnnot.class);
				 if(utf8AndBase64 != null){
					 cacheMap.put(signname.key, utf8AndBase64);
				 }
			}
		}
	}
	
}
