/*
 * Lists the drawer sections, each carrying a title string and an icon drawable resource.
 */
package com.drasalio.lehrerapp;

public enum MenuSection {
	CALENDAR(R.string.menu_calendar, R.drawable.cal),
	SCHEDULE(R.string.menu_schedule, R.drawable.kursbuch),
	STUDENTS(R.string.menu_students, R.drawable.vcard),
	SETTINGS(R.string.menu_settings, R.drawable.einst),
	GENERAL(R.string.menu_general, R.drawable.allg);
	private final int titleRes;
	private final int iconRes;

	private MenuSection(int titleRes, int iconRes) {
		this.titleRes = titleRes;
		this.iconRes = iconRes;
	}

	/**
	 * Maps by constant name through ContentFragment.valueOf, so every section name must also exist
	 * in ContentFragment, or this throws IllegalArgumentException.
	 */
	public ContentFragment toScreenId() {
		return ContentFragment.valueOf(name());
	}

	public int getTitleRes() {
		return titleRes;
	}

	public int getIconRes() {
		return iconRes;
	}
}
