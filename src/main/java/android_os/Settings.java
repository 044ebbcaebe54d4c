/*
 * Keeps the calculator's display and formatting preferences in one shared object, reached through
 * getInstance or a subclass factory. The constructor calls resetAll, so a new object holds the
 * defaults from resetBasics and resetDefaults before any stream is read. writeSettings and
 * readSettings move the fields in one fixed order. readSettings skips fields newer than the
 * stream's version, which keep their current values, and then calls the loadExtras hook.
 * getDigitsForBase, getBaseMargin and getNcmDigits map a radix, layout or number format to the
 * stored digit counts.
 */
package android_os;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Settings {
    /**
     * These two defaults are what resetDefaults assigns to shiftMode and numberFormat.
     */
    public static final ModifierKey defaultShiftMode = ModifierKey.SHIFT;
    public static final RotationPolicy defaultFormat = RotationPolicy.ALWAYS;

    /**
     * Single shared object, created lazily by getInstance or by a subclass factory; whichever runs
     * first decides its class.
     */
    protected static Settings instance = null;

    protected ScreenLayout displayMode;
    protected boolean cacheEnabled;
    protected boolean resetOnEnter;
    /**
     * intDigits/fracDigits, expDigits/extraDigits and maxDigits/minDigits are the decimal digit
     * and margin pairs for the PORTRAIT, LANDSCAPE and EXPANDED layouts. getDigitsForBase and
     * getBaseMargin read them.
     */
    protected int intDigits;
    protected int fracDigits;
    protected int expDigits;
    protected int extraDigits;
    protected int maxDigits;
    protected int minDigits;
    protected boolean showZeros;
    protected char decimalSeparator;
    protected char groupSeparator;
    protected char exponentChar;
    /**
     * Digit counts for the FIX, SCI and ENG formats, returned by getNcmDigits.
     */
    protected int fixDigits;
    protected int sciDigits;
    protected int engDigits;
    /**
     * getDigitsForBase returns binWidth, octWidth or hexWidth for those bases.
     */
    protected int binWidth;
    protected int sciWidth;
    protected int octWidth;
    protected int engWidth;
    protected int hexWidth;
    protected int decWidth;
    protected int historyLimit;
    protected boolean autoSave;
    protected boolean wrapLines;
    protected String profileName;
    protected boolean applyDefaults;
    protected boolean showGuide;
    protected boolean compactLayout;
    protected boolean hideHeader;
    protected RotationPolicy numberFormat;
    protected boolean strictMode;
    protected boolean richText;
    protected boolean trailingZeros;
    protected ModifierKey shiftMode;
    protected boolean autoScale;
    protected boolean ignoreErrors;
    protected boolean sortItems;
    protected boolean hasSeparator;
    protected boolean compressed;
    /**
     * Set by resetBasics but not part of the stream, so readSettings leaves it at its current
     * value.
     */
    protected boolean warnOnOverflow;

    /**
     * Calls resetAll through virtual dispatch, so a subclass override of it also runs during
     * construction.
     */
    protected Settings() {
        resetAll();
    }

    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public ScreenLayout getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(ScreenLayout displayMode) {
        this.displayMode = displayMode;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean newValue) {
        this.cacheEnabled = newValue;
    }

    public boolean isResetOnEnter() {
        return resetOnEnter;
    }

    public void setResetOnEnter(boolean newValue) {
        this.resetOnEnter = newValue;
    }

    public int getIntDigits() {
        return intDigits;
    }

    public void setIntDigits(int newValue) {
        this.intDigits = newValue;
    }

    public int getFracDigits() {
        return fracDigits;
    }

    public void setFracDigits(int newValue) {
        this.fracDigits = newValue;
    }

    public int getExpDigits() {
        return expDigits;
    }

    public void setExpDigits(int newValue) {
        this.expDigits = newValue;
    }

    public int getExtraDigits() {
        return extraDigits;
    }

    public void setExtraDigits(int newValue) {
        this.extraDigits = newValue;
    }

    public int getMaxDigits() {
        return maxDigits;
    }

    public void setMaxDigits(int newValue) {
        this.maxDigits = newValue;
    }

    public int getMinDigits() {
        return minDigits;
    }

    public void setMinDigits(int newValue) {
        this.minDigits = newValue;
    }

    /**
     * DEC depends on the layout, and POCKET always gives 12. BIN, OCT and HEX use their stored
     * widths, which are 16 each by default.
     */
    public int getDigitsForBase(Radix base) {
        switch (base) {
        case BIN:
            return getBinWidth();
        case OCT:
            return getOctWidth();
        case DEC:
            switch (getDisplayMode()) {
            case POCKET:
                return 12;
            case PORTRAIT:
                return getIntDigits();
            case LANDSCAPE:
                return getExpDigits();
            case EXPANDED:
                return getMaxDigits();
            // A DEC layout not listed here falls through to the HEX case and gets hexWidth.
            default:
            }
            // no break
        case HEX:
            return getHexWidth();
        default:
        }
        // Reached only for a radix other than BIN, OCT, DEC and HEX; with assertions off it
        // returns 0.
        assert false : "Neznámá soustava.";
        return 0;
    }

    /**
     * Gives the second number of each layout pair, and 0 for non-decimal bases and for POCKET.
     * Example with the defaults: PORTRAIT gives 3, LANDSCAPE 6 and EXPANDED 6.
     */
    public int getBaseMargin(Radix base) {
        switch (base) {
        case BIN:
        case OCT:
        case HEX:
            return 0;
        case DEC:
            switch (getDisplayMode()) {
            case POCKET:
                return 0;
            case PORTRAIT:
                return getFracDigits();
            case LANDSCAPE:
                return getExtraDigits();
            case EXPANDED:
                return getMinDigits();
            // Unlike getDigitsForBase, an unlisted DEC layout falls through to the assert and
            // returns 0.
            default:
            }
            // no break
        default:
        }
        assert false : "Neznámá soustava.";
        return 0;
    }

    public boolean isShowZeros() {
        return showZeros;
    }

    public void setShowZeros(boolean newValue) {
        this.showZeros = newValue;
    }

    public char getDecimalSeparator() {
        return decimalSeparator;
    }

    public void setDecimalSeparator(char newValue) {
        this.decimalSeparator = newValue;
    }

    public char getGroupSeparator() {
        return groupSeparator;
    }

    public void setGroupSeparator(char newValue) {
        this.groupSeparator = newValue;
    }

    public char getExponentChar() {
        return exponentChar;
    }

    public void setExponentChar(char newValue) {
        this.exponentChar = newValue;
    }

    public int getFixDigits() {
        return fixDigits;
    }

    public void setFixDigits(int digits) {
        this.fixDigits = digits;
    }

    public int getSciDigits() {
        return sciDigits;
    }

    public void setSciDigits(int digits) {
        this.sciDigits = digits;
    }

    public int getEngDigits() {
        return engDigits;
    }

    public void setEngDigits(int digits) {
        this.engDigits = digits;
    }

    public int getBinWidth() {
        return binWidth;
    }

    public void setBinWidth(int width) {
        this.binWidth = width;
    }

    public int getSciWidth() {
        return sciWidth;
    }

    public void setSciWidth(int width) {
        this.sciWidth = width;
    }

    public int getOctWidth() {
        return octWidth;
    }

    public void setOctWidth(int width) {
        this.octWidth = width;
    }

    public int getEngWidth() {
        return engWidth;
    }

    public void setEngWidth(int width) {
        this.engWidth = width;
    }

    public int getHexWidth() {
        return hexWidth;
    }

    public void setHexWidth(int width) {
        this.hexWidth = width;
    }

    public int getDecWidth() {
        return decWidth;
    }

    public void setDecWidth(int width) {
        this.decWidth = width;
    }

    /**
     * NORM gives -1, and ENG and ENG_SI share engDigits. An unknown mode trips the assert and,
     * with assertions off, still returns -1.
     */
    public int getNcmDigits(DisplayFormat ncmMode) {
        int digits = -1;
        switch (ncmMode) {
        case NORM:
            digits = -1;
            break;
        case FIX:
            digits = getFixDigits();
            break;
        case SCI:
            digits = getSciDigits();
            break;
        case ENG:
        case ENG_SI:
            digits = getEngDigits();
            break;
        default:
            assert false : "Unknown ncmMode " + ncmMode.toString();
        }
        return digits;
    }

    public int getHistoryLimit() {
        return historyLimit;
    }

    public void setHistoryLimit(int limit) {
        this.historyLimit = limit;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public boolean isWrapLines() {
        return wrapLines;
    }

    public void setWrapLines(boolean wrapLines) {
        this.wrapLines = wrapLines;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String name) {
        this.profileName = name;
    }

    public boolean isApplyDefaults() {
        return applyDefaults;
    }

    public void setApplyDefaults(boolean apply) {
        this.applyDefaults = apply;
    }

    public boolean isShowGuide() {
        return showGuide;
    }

    public void setShowGuide(boolean apply) {
        this.showGuide = apply;
    }

    public RotationPolicy getNumberFormat() {
        return numberFormat;
    }

    public void setNumberFormat(RotationPolicy mode) {
        this.numberFormat = mode;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    public void setStrictMode(boolean value) {
        this.strictMode = value;
    }

    public boolean isRichText() {
        return richText;
    }

    public void setRichText(boolean value) {
        this.richText = value;
    }

    public boolean isAutoScale() {
        return autoScale;
    }

    public void setAutoScale(boolean value) {
        this.autoScale = value;
    }

    public boolean isIgnoreErrors() {
        return ignoreErrors;
    }

    public void setIgnoreErrors(boolean value) {
        this.ignoreErrors = value;
    }

    public boolean isSortItems() {
        return sortItems;
    }

    public void setSortItems(boolean value) {
        this.sortItems = value;
    }

    public boolean isSeparatorShown() {
        return hasSeparator;
    }

    public void setSeparatorShown(boolean value) {
        this.hasSeparator = value;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean value) {
        this.compressed = value;
    }

    /**
     * This field order is the stream format, and readSettings must read in exactly this order. The
     * last fields are those that readSettings reads only under version checks.
     */
    public void writeSettings(ObjectOutputStream stream) throws IOException {
        stream.writeUTF(displayMode.name());
        stream.writeInt(intDigits);
        stream.writeInt(fracDigits);
        stream.writeInt(expDigits);
        stream.writeInt(extraDigits);
        stream.writeBoolean(showZeros);
        stream.writeChar(decimalSeparator);
        stream.writeChar(groupSeparator);
        stream.writeInt(fixDigits);
        stream.writeInt(sciDigits);
        stream.writeInt(engDigits);
        stream.writeInt(historyLimit);
        stream.writeBoolean(autoSave);
        stream.writeBoolean(wrapLines);
        stream.writeInt(binWidth);
        stream.writeInt(sciWidth);
        stream.writeInt(octWidth);
        stream.writeInt(engWidth);
        stream.writeInt(hexWidth);
        stream.writeInt(decWidth);
        stream.writeInt(maxDigits);
        stream.writeInt(minDigits);
        stream.writeUTF(profileName);
        stream.writeBoolean(applyDefaults);
        stream.writeBoolean(showGuide);
        stream.writeBoolean(compactLayout);
        stream.writeBoolean(hideHeader);
        stream.writeUTF(numberFormat.name());
        stream.writeUTF(shiftMode.name());
        stream.writeChar(exponentChar);
        stream.writeBoolean(resetOnEnter);
        stream.writeBoolean(strictMode);
        stream.writeBoolean(richText);
        stream.writeBoolean(trailingZeros);
        stream.writeBoolean(cacheEnabled);
        stream.writeBoolean(autoScale);
        stream.writeBoolean(ignoreErrors);
        stream.writeBoolean(sortItems);
        stream.writeBoolean(hasSeparator);
        stream.writeBoolean(compressed);
    }

    public void readSettings(ObjectInputStream stream, Version version) throws IOException {
        // Mirrors writeSettings. valueOf on the three stored enum names throws
        // IllegalArgumentException for a name the enum lacks.
        displayMode = ScreenLayout.valueOf(stream.readUTF());
        intDigits = stream.readInt();
        fracDigits = stream.readInt();
        expDigits = stream.readInt();
        extraDigits = stream.readInt();
        showZeros = stream.readBoolean();
        decimalSeparator = stream.readChar();
        groupSeparator = stream.readChar();
        fixDigits = stream.readInt();
        sciDigits = stream.readInt();
        engDigits = stream.readInt();
        historyLimit = stream.readInt();
        autoSave = stream.readBoolean();
        wrapLines = stream.readBoolean();
        binWidth = stream.readInt();
        sciWidth = stream.readInt();
        octWidth = stream.readInt();
        engWidth = stream.readInt();
        hexWidth = stream.readInt();
        decWidth = stream.readInt();
        maxDigits = stream.readInt();
        minDigits = stream.readInt();
        profileName = stream.readUTF();
        applyDefaults = stream.readBoolean();
        showGuide = stream.readBoolean();
        compactLayout = stream.readBoolean();
        hideHeader = stream.readBoolean();
        numberFormat = RotationPolicy.valueOf(stream.readUTF());
        shiftMode = ModifierKey.valueOf(stream.readUTF());
        exponentChar = stream.readChar();
        resetOnEnter = stream.readBoolean();
        strictMode = stream.readBoolean();
        // Streams below major 25, 26, 27, 29 and 30 lack the following groups. Skipped fields keep
        // the values they had before the read, which after construction are the reset defaults.
        if (version.isAtLeastMajor(25)) {
            richText = stream.readBoolean();
        }
        if (version.isAtLeastMajor(26)) {
            trailingZeros = stream.readBoolean();
        }
        if (version.isAtLeastMajor(27)) {
            cacheEnabled = stream.readBoolean();
        }
        if (version.isAtLeastMajor(29)) {
            autoScale = stream.readBoolean();
            ignoreErrors = stream.readBoolean();
            sortItems = stream.readBoolean();
        }
        if (version.isAtLeastMajor(30)) {
            hasSeparator = stream.readBoolean();
            compressed = stream.readBoolean();
        }
        // Runs last so that subclass adjustments see the values just loaded.
        loadExtras(version);
    }

    /**
     * Hook at the end of readSettings; it does nothing in this class.
     */
    protected void loadExtras(Version version) {
        // Pro AdvancedSettings
    }

    /**
     * Resets the layout, cache, reset-on-enter, overflow warning and profile. resetDefaults leaves
     * these fields alone, so calling it by itself restores formatting without touching them.
     */
    public void resetBasics() {
        // Tablets start in the EXPANDED layout, all other device classes in PORTRAIT.
        displayMode = (AppConfig.getDeviceClass() == AppConfig.DeviceClass.TABLET) ? ScreenLayout.EXPANDED : ScreenLayout.PORTRAIT;
        warnOnOverflow = false;
        cacheEnabled = false;
        resetOnEnter = false;
        profileName = "default";
    }

    public void resetDefaults() {
        hideHeader = false;
        // Decimal limits by layout with these values: PORTRAIT shows 15 digits with margin 3,
        // LANDSCAPE 36 and 6, EXPANDED 45 and 6.
        intDigits = 15;
        fracDigits = 3;
        expDigits = 36;
        extraDigits = 6;
        maxDigits = 45;
        minDigits = 6;
        fixDigits = 6;
        // -1 here matches what getNcmDigits returns for NORM.
        sciDigits = -1;
        engDigits = -1;
        showZeros = true;
        decimalSeparator = '.';
        groupSeparator = ' ';
        exponentChar = ' ';
        hasSeparator = false;
        binWidth = 16;
        sciWidth = 8;
        octWidth = 16;
        engWidth = 8;
        hexWidth = 16;
        decWidth = 4;
        sortItems	= false;
        applyDefaults = true;
        showGuide = true;
        compactLayout = false;
        historyLimit = 100;
        autoSave = true;
        wrapLines = true;
        strictMode = false;
        richText = false;
        trailingZeros = false;
        compressed = false;
        numberFormat = defaultFormat;
        shiftMode = defaultShiftMode;
        autoScale = true;
        ignoreErrors = false;
    }

    public void resetAll() {
        // The two reset methods set disjoint fields, so their order does not change the result.
        resetBasics();
        resetDefaults();
    }
}
