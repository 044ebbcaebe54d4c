package android_os;

/**
 * A font of a theme: the font name, the Typeface style (Typeface.NORMAL, BOLD, ...) and the text
 * size. SkinRenderer.getScaledStyle gives a copy sized for the screen.
 */
public class FontSpec {
	private final String standardFontName;
	private final int style;
	private final float size;

	public FontSpec(String standardFontName, int style, float size) {
		this.standardFontName = standardFontName;
		this.style = style;
		this.size = size;
	}

	public String getStandardFontName() {
		return standardFontName;
	}

	public int getStyle() {
		return style;
	}

	public float getSize() {
		return size;
	}
}
