/*
 * Maps each inline markup tag string to the text attributes it sets: font width, size factor,
 * baseline shift, typeface style and capitals. Block tags also set colour, padding, spacing and a
 * bullet. Attributes are boxed so null marks one a tag does not set. Closing tags such as "</sup>"
 * and "</i>" are separate constants that restore standard size or width.
 */
package android_os;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;

public enum MarkupTag {
    /**
     * Tags built with the six-argument constructor set only font and style attributes; their
     * colour, padding, spacing and bullet stay null.
     */
    NORMAL_STYLE("<n>", FontWidth.STANDARD, null, null, 0, false),
    NORMAL_I("</i>", FontWidth.STANDARD, null, null, 0, null),
    UNIVERSAL("<u>", FontWidth.UNIVERSAL, null, null, 0, null),
    NARROW("<nar>", FontWidth.NARROW, null, null, 0, null),
    ITALIC("<i>", FontWidth.STANDARD, null, null, Typeface.ITALIC, null),
    BOLD("<b>", FontWidth.STANDARD, null, null, Typeface.BOLD, null),
    CAPS("<caps>", null, null, null, null, true),
    /**
     * Size factor 1.0 with no shift. "</sup>" and "</sub>" map to the same values to end a
     * superscript or subscript.
     */
    STANDARD_FONTSIZE("<s>", null, 1.0f, 0.f, null, null),
    STANDARD_FONTSIZE_SUP("</sup>", null, 1.0f, 0.f, null, null),
    STANDARD_FONTSIZE_SUB("</sub>", null, 1.0f, 0.f, null, null),
    /**
     * SUP entries use a negative baseline shift, SUB entries zero or positive. Sizes shrink from
     * 0.8 to 0.5 by level, and "<sup>" and "<sub>" share the level-2 values.
     */
    SUP1("<sup1>", null, 0.8f, -0.9f, null, null),
    SUB1("<sub1>", null, 0.8f, 0.f, null, null),
    SUP2("<sup2>", null, 0.75f, -1.f, null, null),
    SUP2_SUP("<sup>", null, 0.75f, -1.f, null, null),
    SUB2("<sub2>", null, 0.75f, 1.f / 6.f, null, null),
    SUB2_SUB("<sub>", null, 0.75f, 1.f / 6.f, null, null),
    SUP3("<sup3>", null, 0.5f, -1.f, null, null),
    SUB3("<sub3>", null, 0.5f, 1.f / 6.f, null, null),
    BIG("<big>", null, 1.5f, 0.f, null, null),
    /**
     * Block tags from here on use the twelve-argument constructor, with padding as a RectF of
     * left, top, right and bottom values.
     */
    P("<p>", null, null, null, null, null, null, new RectF(0, 5, 0, 8),
            null, null, null, null),
    /**
     * H1 also sets a grey colour, capitals, universal width and space before and after.
     */
    H1("<h1>", FontWidth.UNIVERSAL, 1.3f, 0.f, Typeface.BOLD, true, Color.rgb(196, 196, 196),
            new RectF(5, 2, 2, 2), 6.0f, 4.0f, null, null),
    H2("<h2>", null, 1.2f, 0.f, Typeface.BOLD, false, null,
            new RectF(0, 2, 0, 2), null, null, null, null),
    H3("<h3>", null, 1.1f, 0.f, Typeface.BOLD, false, null,
            new RectF(0, 2, 0, 2), null, null, null, null),
    LI("<li>", null, null, null, null, null, null, new RectF(0, 3, 0, 8),
            null, null, '\u2022', true),
    LII("<lii>", null, null, null, null, null, null, new RectF(0, 0, 0, 8),
            null, null, '\u2022', false),
    EXAMPLE("<example>", null, null, null, null, null, Color.rgb(226, 226, 226),
            new RectF(3, 2, 1, 2), 2.0f, 6.0f, '\u00BB', true);

    public static enum FontWidth {UNIVERSAL, STANDARD, NARROW, VARIABLE;}

    private String tag;
    private FontWidth fontWidth;
    /**
     * Multiplier on the base font size, e.g. 0.75 for "<sup>".
     */
    private Float sizeFactor;
    /**
     * Vertical shift: negative for superscripts, positive for lower subscripts, zero for normal
     * text.
     */
    private Float baseShift;
    /**
     * A Typeface style constant such as ITALIC or BOLD.
     */
    private Integer styleFlag;
    private Integer color;
    private Boolean capitalized;
    private RectF padding;
    private Float spaceBefore;
    private Float spaceAfter;
    private Character bullet;
    private Boolean bulletVisible;
    /**
     * Set to true only by the twelve-argument constructor.
     */
    private boolean extended = false;

    /**
     * Short form for style-only tags; fields it does not assign stay null and extended stays
     * false.
     */
    MarkupTag(String tag, FontWidth fontWidth, Float sizeFactor, Float baseShift, Integer styleFlag,
              Boolean capitalized) {
        this.tag = tag;
        this.fontWidth = fontWidth;
        this.sizeFactor = sizeFactor;
        this.baseShift = baseShift;
        this.styleFlag = styleFlag;
        this.capitalized = capitalized;
    }

    MarkupTag(String tag, FontWidth fontWidth, Float sizeFactor, Float baseShift, Integer styleFlag,
              Boolean capitalized, Integer color, RectF padding,
              Float spaceBefore, Float spaceAfter, Character bullet, Boolean bulletVisible) {
        // Marks tags that carry block attributes.
        this.extended = true;
        this.tag = tag;
        this.fontWidth = fontWidth;
        this.sizeFactor = sizeFactor;
        this.baseShift = baseShift;
        this.styleFlag = styleFlag;
        this.color = color;
        this.capitalized = capitalized;
        this.padding = padding;
        this.spaceBefore = spaceBefore;
        this.spaceAfter = spaceAfter;
        this.bullet = bullet;
        this.bulletVisible = bulletVisible;
    }

    public String getTag() {
        return tag;
    }

    public FontWidth getFontWidth() {
        return fontWidth;
    }

    public Float getSizeFactor() {
        return sizeFactor;
    }

    public Float getBaseShift() {
        return baseShift;
    }

    public Integer getStyleFlag() {
        return styleFlag;
    }

    public Boolean isCapitalized() {
        return capitalized;
    }

    public Integer getColor() {
        return color;
    }

    public RectF getPadding() {
        return padding;
    }

    public Character getBullet() {
        return bullet;
    }

    public Float getSpaceBefore() {
        return spaceBefore;
    }

    public Float getSpaceAfter() {
        return spaceAfter;
    }

    public Boolean isBulletVisible() {
        return bulletVisible;
    }
}
