/*
 * Example caller: stamps a seal from example/seal.png over two protected fields, reads the seal
 * back, checks the fields unchanged and then with one changed, and writes the seal image to
 * target/seal-out.png. The README gives the command that runs it.
 */
import com.kg.core.KgSignatureExec;
import com.kg.core.KgSignatureSpi;
import com.kg.core.beans.KgProtectedData;
import com.kg.core.beans.KgSealInfo;
import com.kg.core.beans.KgSignatureInfo;
import com.kg.core.beans.KgTextInfoEx;
import com.kg.services.base.beans.KgReusltName;
import com.kg.services.base.beans.Result;
import com.kg.services.sign.ISignManager;
import com.kg.services.sign.impl.SignInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class SealExample {

	public static void main(String[] args) throws Exception {
		SignInfo signInfo = new SignInfo();
		// By ISignManager's rule, SealType names equal CertType names, so KEY is stored and read
		// back as certificate type KEY.
		signInfo.setSealType(ISignManager.SealType.KEY);
		signInfo.setKeySn("K001");
		signInfo.setSignSn("SN-2026-001");
		signInfo.setSignName("合同专用章");
		signInfo.setUnitName("示例单位");
		signInfo.setUserName("张三");
		signInfo.setSignExt(".png");
		signInfo.setSignData(Files.readAllBytes(Paths.get("example/seal.png")));
		signInfo.setSignWidth("4");
		signInfo.setSignHeight("4");

		// Each field is given as name, label and value. The same list object is passed to
		// verifySignature below, so the second check sees the changed amount.
		List<KgProtectedData> fields = new ArrayList<KgProtectedData>();
		fields.add(new KgProtectedData("title", "标题", "采购合同"));
		fields.add(new KgProtectedData("amount", "金额", "1000"));

		KgTextInfoEx text = new KgTextInfoEx("OK");
		text.setShowTime(true);
		KgSignatureInfo info = new KgSignatureInfo();
		info.setTextinfo(text);

		KgSignatureExec exec = KgSignatureExec.create(signInfo, "DOC-1", "采购合同.doc");
		exec.setAppName("OA");
		// runSignature returns the seal data as a string; only its length is printed, not the
		// text.
		String data = exec.runSignature(info, fields);
		System.out.println("stamped seal " + exec.getSignatureId() + ": " + data.length() + " characters of seal data");

		// The reader is built from the seal string alone, not from exec.
		KgSignatureSpi spi = KgSignatureSpi.create(data);
		KgSealInfo seal = spi.getKgSealInfo();
		System.out.println("read back: " + seal.getSignName() + ", " + seal.getUnitName() + ", " + seal.getUserName()
				+ ", " + seal.getDatetime() + ", " + seal.getProtectedData().size() + " protected fields");
		System.out.println("fields unchanged, error: " + spi.verifySignature(fields).isError());
		// Index 1 is the amount field; replacing 1000 with 9000 leaves title as it was, so exactly
		// one field differs from what was stamped.
		fields.set(1, new KgProtectedData("amount", "金额", "9000"));
		Result changed = spi.verifySignature(fields);
		// By KgReusltName the messages are a List of String, so they print in list form; the value
		// is null if the check stored no messages.
		System.out.println("one field changed, error: " + changed.isError() + " "
				+ changed.get(KgReusltName.RESULT_VALID_DATA_ERRORMSG));

		File out = new File("target/seal-out.png");
		// The target directory is not created here, so it must already exist for the write to
		// succeed.
		ImageIO.write(spi.getSignatureImage(0), "png", out);
		System.out.println("seal image written to " + out);
	}
}
