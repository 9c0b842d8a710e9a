/*
 * Maps the referrer type name to the fully qualified class that ReferrerProvider loads by
 * reflection.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.referrer;

public enum ReferrerType {
	GOOGLE("GOOGLE", "com.obtarel.lcx.referrer.google.GoogleReferrerProvider");

	private final String typeName;
	private final String className;

	ReferrerType(String typeName, String className) {
		this.typeName = typeName;
		this.className = className;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getClassName() {
		return className;
	}

	/**
	 * Case-insensitive lookup by typeName; returns null for unknown or null names.
	 */
	public static ReferrerType find(String typeName) {
		for (ReferrerType type : ReferrerType.values()) {
			if (type.getTypeName().equalsIgnoreCase(typeName)) {
				return type;
			}
		}
		return null;
	}
}
