/*
 * Normalizes path text without touching the file system.
 */
package com.kg.commons.utils;

import java.util.LinkedList;

public class StringUtils {

	/**
	 * "\" becomes "/", "//" is folded, and "." and ".." segments are resolved: "a\\b//./c/../d"
	 * gives "a/b/d".
	 */
	public static String cleanPath(String path) {
		if (path == null)
			return null;
		String normalized = path.replace('\\', '/');
		LinkedList<String> parts = new LinkedList<String>();
		for (String part : normalized.split("/")) {
			if (part.isEmpty() || ".".equals(part))
				continue;
			// A ".." drops the segment before it, but it is kept when nothing comes before it or
			// when the previous kept segment is also "..": "../../a" stays "../../a", and "/.."
			// gives "/..".
			if ("..".equals(part) && !parts.isEmpty() && !"..".equals(parts.getLast()))
				parts.removeLast();
			else
				parts.add(part);
		}
		String joined = String.join("/", parts);
		// The split loses a leading slash, so it is put back here. A trailing slash is dropped:
		// "a/b/" gives "a/b".
		return normalized.startsWith("/") ? "/" + joined : joined;
	}
}
