package com.calratix.model;

/**
 * Maps app-type letter codes to constants.
 */
public enum AppTypesEnum {
	WEB_SITE ("W"),
	NO_LOGO ("N"), 
	STORY_BOOK_SERIES("F"),
	STORY_BOOK_ONE("O"),
	STORY_BOOK_LITE("L");
	
	private String value;
	
	private AppTypesEnum(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return this.value;
	}
	
	public static AppTypesEnum getEnumByValue(String value) {
		for(AppTypesEnum type : AppTypesEnum.values()) {
			// value must not be null, since equals is called on it; "L" returns STORY_BOOK_LITE,
			// and a code with no match returns null.
			if(value.equals(type.value)) {
				return type;
			}
		}
		return null;
	}
}
