package android_os;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The themes the calculator offers, in the order the theme dialog shows them. A theme is found by
 * its family name, the name stored as the profile name in Settings.
 */
public final class ThemeRegistry {
	private static List<SkinRenderer> themes;

	private ThemeRegistry() {
	}

	public static synchronized List<SkinRenderer> getThemes() {
		if (themes == null) {
			List<SkinRenderer> list = new ArrayList<SkinRenderer>();
			list.add(new ClassicTheme());
			list.add(new SilverTheme());
			list.add(new BlueMetalTheme());
			list.add(new LuxferTheme());
			themes = Collections.unmodifiableList(list);
		}
		return themes;
	}

	/**
	 * Returns null when no theme has the family name.
	 */
	public static SkinRenderer findTheme(String familyName) {
		int index = indexOfTheme(familyName);
		return index != -1 ? getThemes().get(index) : null;
	}

	/**
	 * Returns -1 when no theme has the family name.
	 */
	public static int indexOfTheme(String familyName) {
		List<SkinRenderer> list = getThemes();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getFamilyName().equals(familyName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The classic theme, the one free of charge.
	 */
	public static SkinRenderer getDefaultTheme() {
		return getThemes().get(0);
	}

	/**
	 * The theme that display lines (result, history and memory lists) are drawn with: the one
	 * chosen in the settings, or the default theme.
	 */
	public static SkinRenderer getDisplayLineTheme() {
		SkinRenderer theme = findTheme(Settings.getInstance().getProfileName());
		return theme != null ? theme : getDefaultTheme();
	}
}
