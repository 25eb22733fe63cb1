package com.kg.commons.utils;

/**
 * Base of the constant classes.
 */
public class KgConstants {
}
