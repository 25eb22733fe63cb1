package com.kg.services.base.beans.enums;

/**
 * Where a text is placed on the seal, with the position number that is stored for it.
 */
public enum TextInfoPosType {

	SOUTH_RIGHT(1), CENTER_MIDDLE(2);

	private final int pos;

	private TextInfoPosType(int pos) {
		this.pos = pos;
	}

	public int getPos() {
		return pos;
	}

	/**
	 * Null for a number that names no position.
	 */
	public static TextInfoPosType valueByPos(int pos) {
		for (TextInfoPosType type : values()) {
			if (type.pos == pos)
				return type;
		}
		return null;
	}
}
