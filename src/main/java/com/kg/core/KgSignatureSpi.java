/*
 * Reads a parsed seal's properties through the parent's get to detect changes in protected form
 * fields, verify the signature and certificate, and run signing. Instances come from the two
 * create factories, either by parsing a signature string or by taking over another signature's
 * pros value. verifySignature compares stored field values with current ones, runCert signs only
 * when the Signed property is "0", and getCertificate returns null unless delphiBoolean accepts
 * Signed. Caught failures are rethrown as KgException with SYSTEM_ERROR, the input involved and
 * the ORI_DATA property.
 */
package com.kg.core;

import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;
import com.kg.commons.KgSignatureError;
import com.kg.core.beans.KgProtectedData;
import com.kg.core.beans.KgSignName;
import com.kg.lang.KgStringUtils;
import com.kg.services.base.beans.KgReusltName;
import com.kg.services.base.beans.Result;
import com.kg.services.cert.ICertSignature;
import com.kg.services.cert.impl.ClientCertSignature;
import com.kg.services.sign.ISignManager;
import com.kg.services.sign.impl.SignInfo;

import java.awt.image.BufferedImage;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 专门处理文件的签名
 * 1.提取保护域
 * 2.验证是否被修改过
 *
 */
public class KgSignatureSpi extends AKgSignature {

	/**
	 * Cleared by setNoVerify, after which verifySignature skips the comparison and reports an
	 * unaltered result with an empty message list.
	 */
	protected boolean isVerify=true;

	public static KgSignatureSpi create(String signature){
		KgSignatureSpi sign= new KgSignatureSpi();
		sign.resolve(signature);
		return sign;
	}
	
	public static KgSignatureSpi create(AKgSignature signature){
		KgSignatureSpi sign= new KgSignatureSpi();
		// The new instance takes the source's pros value, so get reads the source's properties
		// without parsing again.
		sign.pros=signature.pros;
		return sign;
	}
	
	
	protected KgSignatureSpi() {
	}
	

	public Result verifySignature(String protectedXml) {
		List<KgProtectedData> data = xmlToList(protectedXml);			
		return verifySignature(data);
	}

	public Result verifySignature(List<KgProtectedData> protectedDatas) {
		try {
			List<String> errorMsg = new ArrayList<String>();
			if(isVerify){
				// Stored values come from WebDocValue, with FieldsList giving their keys; a blank
				// WebDocValue means nothing is compared and the result is unaltered.
				String protectedDataStr = get(KgSignName.WEBDOCVALUE);
				if(KgStringUtils.isNotBlank(protectedDataStr)){
					String protectedKeyStr = get(KgSignName.FIELDSLIST);
					Map<String, KgProtectedData> old_protectedDatas = this.toMap(protectedDataStr, protectedKeyStr);
					Map<String, KgProtectedData> new_protectedDatas = this.toMap(protectedDatas);
					// 验证数据是否一致
					for (String dataKey : old_protectedDatas.keySet()) {
						// Only stored keys are checked, so a field present only in the current
						// list produces no message.
						KgProtectedData oldData = old_protectedDatas.get(dataKey);
						KgProtectedData newData = new_protectedDatas.get(dataKey);
						// A field missing from the current list gives a message whose text after
						// 改变为: is empty.
						if (newData == null) {							
							errorMsg.add(oldData.getFieldDesc()+ "由:" + oldData.getFieldValue() + "改变为:" );
							continue;
						}
						String old_fieldVal = oldData.getFieldValue();
						String new_fieldVal = newData.getFieldValue();
						if (!old_fieldVal.equals(new_fieldVal)) {
							errorMsg.add(oldData.getFieldDesc()+ "由:" + old_fieldVal + "改变为:" + new_fieldVal);
						}
					}
				}
			}
			// Example: stored "A" against current "B" for one field gives one message
			// "desc由:A改变为:B", so altered is true and both the Result flag and the error flag are
			// set.
			boolean altered = errorMsg.size() != 0;
			Result result = new Result(altered);
			result.put(KgReusltName.RESULT_VALID_DATA_ERRORMSG, errorMsg);
			result.setError(altered);
			return result;
		} catch (Exception e) {
			throw new KgException(e, KgCommonsError.SYSTEM_ERROR,
					new Object[] { protectedDatas, get(KgSignName.ORI_DATA) });
		}
	}
	
	
	public BufferedImage getSignatureImage(int rInt){
		return getImage(rInt);
	}

	
	public boolean verifySign(List<KgProtectedData> protectedDatas,String url) {
		try {
			ICertSignature certSignature = this.getWorkCertSignature();
			String[] fields = toField(protectedDatas);
			// The second element from toField and the Certificate property are combined by
			// getSummary into the source text passed to the three-argument verifySign.
			String src = getSummary(get(KgSignName.CERTIFICATE), fields[1]);
			return verifySign(src, certSignature,url);
		} catch (Exception e) {
			throw new KgException(e, KgCommonsError.SYSTEM_ERROR, new Object[] { protectedDatas,
					get(KgSignName.ORI_DATA) });
		}
	}

	protected void runCert(String url,ICertSignature certSignature) throws KgException {
		// Signing proceeds only when Signed is exactly "0"; any other value, including null,
		// throws SIGNATURE_SIGNED_ERROR.
		if(!"0".equals(get(KgSignName.SIGNED))){
			throw new KgException(KgSignatureError.SIGNATURE_SIGNED_ERROR);
		}
		SignInfo signInfo = new SignInfo();
		String keysn=get(KgSignName.KEYSN);
		// Without a KeySN property, the key serial falls back to the UserName entry of
		// getDocValue.
		signInfo.setKeySn(keysn==null? getDocValue().get("UserName") : keysn);
		signInfo.setSignSn(get(KgSignName.CERTIFICATE));
		signInfo.setKeyUrl(url);
		String signtype=get(KgSignName.SIGNTYPE);
		// KEY is chosen only when both the signType property and url are null; if either is
		// present, SERVER is used.
		signInfo.setSealType(signtype==null && url == null?ISignManager.SealType.KEY:ISignManager.SealType.SERVER);
		runCert(get(KgSignName.SIGNATUREVALUE), certSignature, signInfo);
	}
	
	
	
	public String runCert(String url)throws KgException {
		try {		
			runCert(url,getWorkCertSignature());
			return complete();			
		} catch (Exception e) {
			throw new KgException(e, KgCommonsError.SYSTEM_ERROR, new Object[] { url,
					get(KgSignName.ORI_DATA) });
		}
	}
	
	public Result verifyCert(String url) throws KgException{
		try {		
			return verifyCert(getWorkCertSignature(),url);						
		} catch (Exception e) {
			throw new KgException(e, KgCommonsError.SYSTEM_ERROR, new Object[] { url,
					get(KgSignName.ORI_DATA) });
		}		
	}
	
	public X509Certificate getCertificate() throws KgException{
		try {
			String signed=get(KgSignName.SIGNED);
			if(delphiBoolean(signed)==false){
				return null;
			}
			ICertSignature cert=getWorkCertSignature();
			Map<String, String> extParam=new HashMap<String, String>();
			extParam.put("SIGNSN", get(KgSignName.CERTIFICATE));
			//专用解决 签名中 signeddata格式
			if(cert instanceof ClientCertSignature){
				extParam.put("SignedData", get(KgSignName.SIGNEDDATA));
			}
			return cert.getCertificate(get(KgSignName.CERTCONTEXT),extParam);			
		} catch (Exception e) {
			throw new KgException(e, KgCommonsError.SYSTEM_ERROR, new Object[] { 
					get(KgSignName.ORI_DATA) });
		}		
	}
	
	public void setNoVerify(){
		isVerify=false;
	}
}
