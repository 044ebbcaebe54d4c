/*
 * Applies tier rules on top of the base settings. After a load it falls back to the default theme
 * when the stored profile name has no matching theme, and the free tier also caps the digit
 * counts. On reset it lays tier digit limits over the base defaults.
 */
package android_os;

public class AdvancedSettings extends Settings {

    public static Settings getAdvancedInstance() {
        // Shares the static instance with Settings.getInstance, so whichever factory runs first
        // decides the class of the single object.
        if (instance == null) {
            instance = new AdvancedSettings();
        }
        return instance;
    }

    @Override
    protected void loadExtras(Version version) {
        if (ThemeRegistry.findTheme(profileName) == null) {
            profileName = ThemeRegistry.getDefaultTheme().getFamilyName();
        }
        if (AppConfig.isFree()) {
            intDigits = 15;
            fracDigits = 3;
            expDigits = 15;
            extraDigits = 3;
            maxDigits = 15;
            minDigits = 3;
            if (!ThemeRegistry.findTheme(profileName).isItalic()) {
                profileName = ThemeRegistry.getDefaultTheme().getFamilyName();
            }
        }
        if (!version.isAtLeastMajor(14) && CalcUtils.getActivity().getAppSettings().getFirstRunTime() == -1) {
            showGuide = true;
            applyDefaults = true;
        }
    }

    @Override
    public void resetAll() {
        // The base reset runs first so that the tier values below override its defaults.
        super.resetAll();
        if (AppConfig.isPaid()) {
            expDigits = 32;
            applyDefaults = true;
        } else {
            intDigits = 15;
            fracDigits = 3;
            expDigits = 15;
            extraDigits = 3;
            maxDigits = 15;
            minDigits = 3;
        }
    }
}
