package com.kg.services.cert.beans;

/**
 * A certificate signature made by a signing server.
 */
public class KgServerCertificate extends KgCertificate {
}
