/*
 * Carries the fields of one seal log entry as plain strings, the shape passed to
 * ISignManager.saveLog. It does no checking, and every field stays null until it is set.
 */
package com.kg.services.sign.beans;

/**
 * One seal log entry.
 */
public class LogInfo {

	private String logMemo;

	private String serverUrl;

	private String keySN;

	private String signSN;

	private String logIP;

	private String logType;

	private String logSort;

	public String getLogMemo() {
		return logMemo;
	}

	public void setLogMemo(String logMemo) {
		this.logMemo = logMemo;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getKeySN() {
		return keySN;
	}

	public void setKeySN(String keySN) {
		this.keySN = keySN;
	}

	public String getSignSN() {
		return signSN;
	}

	public void setSignSN(String signSN) {
		this.signSN = signSN;
	}

	public String getLogIP() {
		return logIP;
	}

	public void setLogIP(String logIP) {
		this.logIP = logIP;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public String getLogSort() {
		return logSort;
	}

	public void setLogSort(String logSort) {
		this.logSort = logSort;
	}

	@Override
	public String toString() {
		// Includes every field so an entry can be logged on one line; unset fields print as
		// "null".
		return "LogInfo [logMemo=" + logMemo + ", serverUrl=" + serverUrl + ", keySN=" + keySN + ", signSN=" + signSN
				+ ", logIP=" + logIP + ", logType=" + logType + ", logSort=" + logSort + "]";
	}
}
