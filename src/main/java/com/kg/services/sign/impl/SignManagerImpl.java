package com.kg.services.sign.impl;

import com.kg.services.sign.ISignManager;
import com.kg.services.sign.beans.LogInfo;

import java.util.logging.Logger;

/**
 * Serves both seal types: each log entry is written as one line through java.util.logging.
 */
public class SignManagerImpl implements ISignManager {

	private static final Logger LOGGER = Logger.getLogger(SignManagerImpl.class.getName());

	public void saveLog(LogInfo logInfo) {
		LOGGER.info(logInfo.toString());
	}
}
