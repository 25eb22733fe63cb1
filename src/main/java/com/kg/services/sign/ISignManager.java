package com.kg.services.sign;

import com.kg.services.sign.beans.LogInfo;

public interface ISignManager {

	/**
	 * The names equal CertType's: a seal type is stored and read back as a certificate type.
	 */
	enum SealType {
		KEY, SERVER
	}

	void saveLog(LogInfo logInfo);
}
