/*
 * Kinds of certificate signer; KEY and SERVER have the same names as ISignManager.SealType.
 */
package com.kg.services.cert;

public enum CertType {
	KEY, SERVER, CLIENT, THIRDPARTY
}
