/*
 * Converts a gender between the enum, a numeric index and a one-letter prefix, with NONE as the
 * fallback. index gives -1 for NONE, and indexOf maps any value other than 0 or 1 back to NONE, so
 * each constant survives the round trip. instanceOf matches prefixes without regard to case, so
 * "F" gives FEMALE, and unknown text or null gives NONE.
 */
package com.brabevex.connectionlayer.model;

public enum Gender {
	MALE ("m"), FEMALE ("f"), NONE("n");

	private String prefix;

	Gender(String prefix) {
		this.prefix = prefix;
	}

	public int index() {
		switch (this) {
			case MALE:
				return 0;

			case FEMALE:
				return 1;

			default:
				return -1;
		}
	}

	public static Gender indexOf(int index) {
		switch (index) {
			case 0:
				return Gender.MALE;

			case 1:
				return Gender.FEMALE;

			default:
				return Gender.NONE;
		}
	}

	public String getPrefix() {
		return prefix;
	}

	public static Gender instanceOf(String prefix) {
		Gender[] genders = Gender.values();
		for (Gender g : genders) {
			if (g.getPrefix().equalsIgnoreCase(prefix)) {
				return g;
			}
		}

		return NONE;
	}
}
