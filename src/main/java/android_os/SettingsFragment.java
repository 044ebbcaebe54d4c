package android_os;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cz.syredex.CalculatorActivity;
import cz.syredex.view.settings.SettingsActivity;

public class SettingsFragment extends Fragment {
    private String section;
    private EditText portraitSignificandField;
    private EditText portraitExponentField;
    private EditText landscapeSignificandField;
    private EditText landscapeExponentField;
    private EditText expandedSignificandField;
    private EditText expandedExponentField;
    private EditText fixPrecisionField;
    private EditText sciPrecisionField;
    private EditText engPrecisionField;
    private CheckBox repeatingDecimalsBox;
    private CheckBox indianGroupingBox;
    private RadioGroup decimalSepGroup;
    private RadioButton decimalPointButton;
    private RadioButton decimalCommaButton;
    private RadioGroup thousandSepGroup;
    private RadioButton thousandNoneButton;
    private RadioButton thousandSpaceButton;
    private RadioButton thousandPointButton;
    private RadioButton thousandCommaButton;
    private RadioButton thousandApostropheButton;
    private RadioGroup thousandthSepGroup;
    private RadioButton thousandthNoneButton;
    private RadioButton thousandthSpaceButton;
    private RadioButton thousandthPointButton;
    private RadioButton thousandthCommaButton;
    private RadioButton thousandthApostropheButton;
    private final Integer[] binSizeOptions = new Integer[]{8, 16, 32, 64};
    private final Integer[] binSepOptions = new Integer[]{4, 8, 16, 32};
    private final Integer[] octSizeOptions = new Integer[]{8, 16, 32, 64};
    private final Integer[] octSepOptions = new Integer[]{4, 8, 16, 32};
    private final Integer[] hexSizeOptions = new Integer[]{4, 8, 16, 32, 64};
    private final Integer[] hexSepOptions = new Integer[]{2, 4, 8, 16};
    private Spinner binSizeSpinner;
    private Spinner binSepSpinner;
    private Spinner octSizeSpinner;
    private Spinner octSepSpinner;
    private Spinner hexSizeSpinner;
    private Spinner hexSepSpinner;
    private CheckBox leadingZerosBox;
    private CheckBox fullScreenPortraitBox;
    private CheckBox fullScreenLandscapeBox;
    private EditText maxHistoryField;
    private CheckBox storePartialResultsBox;
    private CheckBox removeDuplicatesBox;
    private CheckBox keepScreenOnBox;
    private CheckBox displayOnLeftBox;
    private CheckBox clearDisplayBox;
    private RadioButton secondFunctionStandardButton;
    private RadioButton secondFunctionShiftButton;
    private RadioGroup hapticGroup;
    private RadioButton hapticNeverButton;
    private RadioButton hapticSystemButton;
    private RadioButton hapticAlwaysButton;
    private RadioGroup secondFunctionGroup;
    private RadioGroup divisionSignGroup;
    private RadioButton divisionButton;
    private RadioButton divisionSlashButton;
    private Settings settings;

    // Checks that the text is an integer within <min, max>; an empty text passes when allowed.
    private boolean validateRange(String text, String notANumberKey, String outOfRangeKey, boolean allowEmpty, int min, int max) {
        boolean valid = true;
        if (allowEmpty && text.isEmpty()) {
            return true;
        } else {
            try {
                int value = Integer.valueOf(text);
                if (value < min || value > max) {
                    valid = false;
                    CalcUtils.showMessageDialog("title.error", Messages.getMessage(outOfRangeKey) + " <" + min + ", " + max + ">.");
                    return valid;
                }
            } catch (NumberFormatException e) {
                valid = false;
                CalcUtils.showMessageDialog("title.error", Messages.getMessage(notANumberKey));
            }

            return valid;
        }
    }

    private void saveSeparators() {
        if (this.decimalPointButton.isChecked()) {
            this.settings.setDecimalSeparator('.');
        } else if (this.decimalCommaButton.isChecked()) {
            this.settings.setDecimalSeparator(',');
        } else {
            Preconditions.fail("Není vybrán žádný typ separátoru desetinné části čísla.");
        }

        if (this.thousandNoneButton.isChecked()) {
            this.settings.setGroupSeparator('\u0000');
        } else if (this.thousandSpaceButton.isChecked()) {
            this.settings.setGroupSeparator(' ');
        } else if (this.thousandPointButton.isChecked()) {
            this.settings.setGroupSeparator('.');
        } else if (this.thousandCommaButton.isChecked()) {
            this.settings.setGroupSeparator(',');
        } else if (this.thousandApostropheButton.isChecked()) {
            this.settings.setGroupSeparator('\'');
        } else {
            Preconditions.fail("Není vybrán žádný typ separátoru tisíců.");
        }

        if (this.thousandthNoneButton.isChecked()) {
            this.settings.setExponentChar('\u0000');
        } else if (this.thousandthSpaceButton.isChecked()) {
            this.settings.setExponentChar(' ');
        } else if (this.thousandthPointButton.isChecked()) {
            this.settings.setExponentChar('.');
        } else if (this.thousandthCommaButton.isChecked()) {
            this.settings.setExponentChar(',');
        } else if (this.thousandthApostropheButton.isChecked()) {
            this.settings.setExponentChar('\'');
        } else {
            Preconditions.fail("Není vybrán žádný typ separátoru tisícin.");
        }

    }

    private void saveHapticFeedback() {
        if (this.hapticNeverButton.isChecked()) {
            this.settings.setNumberFormat(RotationPolicy.NEVER);
        } else if (this.hapticSystemButton.isChecked()) {
            this.settings.setNumberFormat(RotationPolicy.SYSTEM_SETTING);
        } else if (this.hapticAlwaysButton.isChecked()) {
            this.settings.setNumberFormat(RotationPolicy.ALWAYS);
        } else {
            Preconditions.fail("Není vybrán žádný typ haptického feedbacku.");
        }

    }

    private void savePrecision() {
        String portraitSignificand = this.portraitSignificandField.getText().toString();
        String portraitExponent = this.portraitExponentField.getText().toString();
        String landscapeSignificand = this.landscapeSignificandField.getText().toString();
        String landscapeExponent = this.landscapeExponentField.getText().toString();
        String expandedSignificand = this.expandedSignificandField.getText().toString();
        String expandedExponent = this.expandedExponentField.getText().toString();
        String fixPrecision = this.fixPrecisionField.getText().toString();
        String sciPrecision = this.sciPrecisionField.getText().toString();
        String engPrecision = this.engPrecisionField.getText().toString();
        if (this.validateRange(portraitSignificand, "settings.error.portraitSignificandNotANumber", "settings.error.portraitSignificandOutOfRange", false, 3, 100) && this.validateRange(portraitExponent, "settings.error.portraitExponentNotANumber", "settings.error.portraitExponentOutOfRange", false, 1, 9) && this.validateRange(landscapeSignificand, "settings.error.landscapeSignificandNotANumber", "settings.error.landscapeSignificandOutOfRange", false, 3, 100) && this.validateRange(landscapeExponent, "settings.error.landscapeExponentNotANumber", "settings.error.landscapeExponentOutOfRange", false, 1, 9) && this.validateRange(expandedSignificand, "settings.error.expandedSignificandNotANumber", "settings.error.expandedSignificandOutOfRange", false, 3, 100) && this.validateRange(expandedExponent, "settings.error.expandedExponentNotANumber", "settings.error.expandedExponentOutOfRange", false, 1, 9) && this.validateRange(fixPrecision, "settings.error.fixPrecisionNotANumber", "settings.error.fixPrecisionOutOfRange", false, 1, 100) && this.validateRange(sciPrecision, "settings.error.sciPrecisionNotANumber", "settings.error.sciPrecisionOutOfRange", true, 1, 100) && this.validateRange(engPrecision, "settings.error.engPrecisionNotANumber", "settings.error.engPrecisionOutOfRange", true, 1, 100)) {
            this.settings.setIntDigits(Integer.valueOf(portraitSignificand));
            this.settings.setFracDigits(Integer.valueOf(portraitExponent));
            this.settings.setExpDigits(Integer.valueOf(landscapeSignificand));
            this.settings.setExtraDigits(Integer.valueOf(landscapeExponent));
            this.settings.setMaxDigits(Integer.valueOf(expandedSignificand));
            this.settings.setMinDigits(Integer.valueOf(expandedExponent));
            this.settings.setFixDigits(Integer.valueOf(fixPrecision));
            this.settings.setSciDigits(sciPrecision.isEmpty() ? -1 : Integer.valueOf(sciPrecision));
            this.settings.setEngDigits(engPrecision.isEmpty() ? -1 : Integer.valueOf(engPrecision));
        }

    }

    private void saveFormatting() {
        this.settings.setShowZeros(this.repeatingDecimalsBox.isChecked());
        this.settings.setSeparatorShown(this.indianGroupingBox.isChecked());
        this.saveSeparators();
    }

    private void saveNBase() {
        this.settings.setBinWidth(this.binSizeOptions[this.binSizeSpinner.getSelectedItemPosition()]);
        this.settings.setSciWidth(this.binSepOptions[this.binSepSpinner.getSelectedItemPosition()]);
        this.settings.setOctWidth(this.octSizeOptions[this.octSizeSpinner.getSelectedItemPosition()]);
        this.settings.setEngWidth(this.octSepOptions[this.octSepSpinner.getSelectedItemPosition()]);
        this.settings.setHexWidth(this.hexSizeOptions[this.hexSizeSpinner.getSelectedItemPosition()]);
        this.settings.setDecWidth(this.hexSepOptions[this.hexSepSpinner.getSelectedItemPosition()]);
        this.settings.setSortItems(this.leadingZerosBox.isChecked());
    }

    private void saveDisplay() {
        this.settings.setApplyDefaults(this.fullScreenPortraitBox.isChecked());
        this.settings.setShowGuide(this.fullScreenLandscapeBox.isChecked());
        String maxHistory = this.maxHistoryField.getText().toString();
        if (this.validateRange(maxHistory, "settings.error.maxResultHistorySizeNotANumber", "settings.error.maxResultHistorySizeOutOfRange", true, 1, Integer.MAX_VALUE)) {
            this.settings.setHistoryLimit(maxHistory.isEmpty() ? -1 : Integer.valueOf(maxHistory));
            if (!Calculator.getInstance().isExpressionMode()) {
                this.settings.setAutoSave(this.storePartialResultsBox.isChecked());
            }

            this.settings.setWrapLines(this.removeDuplicatesBox.isChecked());
            this.settings.setStrictMode(this.keepScreenOnBox.isChecked());
            if (ViewModeDialog.isTablet()) {
                this.settings.setRichText(this.displayOnLeftBox.isChecked());
            }

            this.settings.setCompressed(this.clearDisplayBox.isChecked());
        }

    }

    private void saveButtons() {
        this.settings.setAutoScale(this.secondFunctionShiftButton.isChecked());
        this.settings.setIgnoreErrors(this.divisionSlashButton.isChecked());
        this.saveHapticFeedback();
    }

    private void saveCurrentPage() {
        switch (this.section) {
            case "precision":
                this.savePrecision();
                break;
            case "formatting":
                this.saveFormatting();
                break;
            case "nBase":
                this.saveNBase();
                break;
            case "display":
                this.saveDisplay();
                break;
            case "buttons":
                this.saveButtons();
                break;
            default:
                break;
        }
    }

    private View createDigitsRow(String labelKey, ScreenLayout deviceClass) {
        CalculatorActivity activity = CalcUtils.getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(1);
        int significandLabelId;
        int exponentLabelId;
        switch(deviceClass) {
            case PORTRAIT:
                significandLabelId = io.monsterx.R.id.adjust_height;
                exponentLabelId = io.monsterx.R.id.middle;
                break;
            case LANDSCAPE:
                significandLabelId = io.monsterx.R.id.wrap_content;
                exponentLabelId = io.monsterx.R.id.src_over;
                break;
            case EXPANDED:
                significandLabelId = io.monsterx.R.id.none;
                exponentLabelId = io.monsterx.R.id.homeAsUp;
                break;
            default:
                significandLabelId = 0;
                exponentLabelId = 0;
        }

        DialogLayouts.addSectionLabel(layout, labelKey);
        TableLayout table = new TableLayout(activity);
        table.setColumnStretchable(0, true);
        table.setColumnStretchable(1, true);
        TableRow significandRow = new TableRow(activity);
        TextView significandLabel = new TextView(activity);
        significandLabel.setId(significandLabelId);
        significandLabel.setText(Messages.getMessage("settings.significandDigitsLabel"));
        significandLabel.setTextAppearance(activity, 16973892);
        significandRow.addView(AppConfig.isPaid() ? significandLabel : DialogLayouts.createProLabelRow(significandLabel), 0);
        EditText significandField = new EditText(activity);
        significandField.setInputType(2);
        if (AppConfig.isFree()) {
            significandField.setEnabled(false);
        }

        significandRow.addView(significandField, 1);
        table.addView(significandRow);
        TableRow exponentRow = new TableRow(activity);
        TextView exponentLabel = new TextView(activity);
        exponentLabel.setId(exponentLabelId);
        exponentLabel.setText(Messages.getMessage("settings.exponentDigitsLabel"));
        exponentLabel.setTextAppearance(activity, 16973892);
        exponentRow.addView(AppConfig.isPaid() ? exponentLabel : DialogLayouts.createProLabelRow(exponentLabel), 0);
        EditText exponentField = DialogLayouts.createEditText();
        exponentField.setInputType(2);
        if (AppConfig.isFree()) {
            exponentField.setEnabled(false);
        }

        exponentRow.addView(exponentField, 1);
        table.addView(exponentRow);
        layout.addView(table, DialogLayouts.createWeightedParams(-1, -2, 1.0F));
        switch(deviceClass) {
            case PORTRAIT:
                this.portraitSignificandField = significandField;
                this.portraitExponentField = exponentField;
                break;
            case LANDSCAPE:
                this.landscapeSignificandField = significandField;
                this.landscapeExponentField = exponentField;
                break;
            case EXPANDED:
                this.expandedSignificandField = significandField;
                this.expandedExponentField = exponentField;
        }

        return layout;
    }

    private View createDecimalPrecisionRow() {
        CalculatorActivity activity = CalcUtils.getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(1);
        DialogLayouts.addSectionLabel(layout, "settings.decimalPrecision");
        TableLayout table = new TableLayout(activity);
        table.setColumnStretchable(0, true);
        table.setColumnStretchable(1, true);
        TableRow fixRow = new TableRow(activity);
        TextView fixLabel = new TextView(activity);
        fixLabel.setText(Messages.getMessage("settings.fixPrecision"));
        fixLabel.setTextAppearance(activity, 16973892);
        fixRow.addView(fixLabel, 0);
        this.fixPrecisionField = new EditText(activity);
        this.fixPrecisionField.setInputType(2);
        fixRow.addView(this.fixPrecisionField, 1);
        table.addView(fixRow);
        TableRow sciRow = new TableRow(activity);
        TextView sciLabel = new TextView(activity);
        sciLabel.setText(Messages.getMessage("settings.sciPrecision"));
        sciLabel.setTextAppearance(activity, 16973892);
        sciRow.addView(sciLabel, 0);
        this.sciPrecisionField = new EditText(activity);
        this.sciPrecisionField.setInputType(2);
        sciRow.addView(this.sciPrecisionField, 1);
        table.addView(sciRow);
        TableRow engRow = new TableRow(activity);
        TextView engLabel = new TextView(activity);
        engLabel.setText(Messages.getMessage("settings.engPrecision"));
        engLabel.setTextAppearance(activity, 16973892);
        engRow.addView(engLabel, 0);
        this.engPrecisionField = new EditText(activity);
        this.engPrecisionField.setInputType(2);
        engRow.addView(this.engPrecisionField, 1);
        table.addView(engRow);
        layout.addView(table, DialogLayouts.createWeightedParams(-1, -2, 1.0F));
        return layout;
    }

    private void loadPrecision() {
        this.portraitSignificandField.setText(String.valueOf(this.settings.getIntDigits()));
        this.portraitExponentField.setText(String.valueOf(this.settings.getFracDigits()));
        this.landscapeSignificandField.setText(String.valueOf(this.settings.getExpDigits()));
        this.landscapeExponentField.setText(String.valueOf(this.settings.getExtraDigits()));
        this.expandedSignificandField.setText(String.valueOf(this.settings.getMaxDigits()));
        this.expandedExponentField.setText(String.valueOf(this.settings.getMinDigits()));
        String fixText = String.valueOf(this.settings.getFixDigits());
        this.fixPrecisionField.setText(fixText);
        String sciText = this.settings.getSciDigits() != -1 ? String.valueOf(this.settings.getSciDigits()) : "";
        this.sciPrecisionField.setText(sciText);
        String engText = this.settings.getEngDigits() != -1 ? String.valueOf(this.settings.getEngDigits()) : "";
        this.engPrecisionField.setText(engText);
    }

    private View createPrecisionPage() {
        LinearLayout layout = DialogLayouts.createContentLayout();
        LinearLayout.LayoutParams params = DialogLayouts.createWeightedParams(-1, -2, 1.0F);
        layout.addView(this.createDigitsRow("settings.portraitDigits", ScreenLayout.PORTRAIT), params);
        layout.addView(this.createDigitsRow("settings.landscapeDigits", ScreenLayout.LANDSCAPE), params);
        layout.addView(this.createDigitsRow("settings.expandedDigits", ScreenLayout.EXPANDED), params);
        layout.addView(this.createDecimalPrecisionRow(), params);
        this.loadPrecision();
        return layout;
    }

    // Hides the group separator that equals the decimal separator and moves the selection off it.
    private void updateSeparatorVisibility() {
        boolean pointChecked = this.decimalPointButton.isChecked();
        this.thousandPointButton.setVisibility(pointChecked ? 8 : 0);
        this.thousandthPointButton.setVisibility(pointChecked ? 8 : 0);
        this.thousandCommaButton.setVisibility(pointChecked ? 0 : 8);
        this.thousandthCommaButton.setVisibility(pointChecked ? 0 : 8);
        if (pointChecked) {
            if (this.thousandPointButton.isChecked()) {
                this.thousandCommaButton.setChecked(true);
            }

            if (this.thousandthPointButton.isChecked()) {
                this.thousandthCommaButton.setChecked(true);
            }
        } else {
            if (this.thousandCommaButton.isChecked()) {
                this.thousandPointButton.setChecked(true);
            }

            if (this.thousandthCommaButton.isChecked()) {
                this.thousandthPointButton.setChecked(true);
            }
        }

    }

    private void loadSeparators() {
        switch(this.settings.getDecimalSeparator()) {
            case ',':
                this.decimalCommaButton.setChecked(true);
                break;
            case '.':
                this.decimalPointButton.setChecked(true);
                break;
            default:
                Preconditions.fail("Neznámý typ separátoru.");
        }

        switch(this.settings.getGroupSeparator()) {
            case '\u0000':
                this.thousandNoneButton.setChecked(true);
                break;
            case ' ':
                this.thousandSpaceButton.setChecked(true);
                break;
            case '\'':
                this.thousandApostropheButton.setChecked(true);
                break;
            case ',':
                this.thousandCommaButton.setChecked(true);
                break;
            case '.':
                this.thousandPointButton.setChecked(true);
                break;
            default:
                Preconditions.fail("Neznámý typ separátoru.");
        }

        switch(this.settings.getExponentChar()) {
            case '\u0000':
                this.thousandthNoneButton.setChecked(true);
                break;
            case ' ':
                this.thousandthSpaceButton.setChecked(true);
                break;
            case '\'':
                this.thousandthApostropheButton.setChecked(true);
                break;
            case ',':
                this.thousandthCommaButton.setChecked(true);
                break;
            case '.':
                this.thousandthPointButton.setChecked(true);
                break;
            default:
                Preconditions.fail("Neznámý typ separátoru.");
        }

    }

    private void addDecimalSeparatorGroup(ViewGroup group) {
        CalculatorActivity activity = CalcUtils.getActivity();
        DialogLayouts.addSectionLabel(group, "settings.decimalSep");
        this.decimalSepGroup = new RadioGroup(activity);
        this.decimalPointButton = new RadioButton(activity);
        DialogLayouts.applyNoOp(this.decimalPointButton);
        this.decimalPointButton.setId(io.monsterx.R.id.tabMode);
        this.decimalPointButton.setText(Messages.getMessage("settings.decimalSep.point"));
        this.decimalPointButton.setTextAppearance(activity, 16973892);
        this.decimalPointButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                SettingsFragment.this.updateSeparatorVisibility();
            }
        });
        this.decimalSepGroup.addView(this.decimalPointButton);
        this.decimalCommaButton = new RadioButton(activity);
        DialogLayouts.applyNoOp(this.decimalCommaButton);
        this.decimalCommaButton.setId(io.monsterx.R.id.listMode);
        this.decimalCommaButton.setText(Messages.getMessage("settings.decimalSep.comma"));
        this.decimalCommaButton.setTextAppearance(activity, 16973892);
        this.decimalSepGroup.addView(this.decimalCommaButton);
        group.addView(this.decimalSepGroup);
    }

    private void addThousandSeparatorGroup(ViewGroup group) {
        CalculatorActivity activity = CalcUtils.getActivity();
        DialogLayouts.addSectionLabel(group, "settings.thousandSep");
        this.thousandSepGroup = new RadioGroup(activity);
        this.thousandNoneButton = new RadioButton(activity);
        DialogLayouts.applyNoOp(this.thousandNoneButton);
        this.thousandNoneButton.setId(io.monsterx.R.id.expand_activities_button);
        this.thousandNoneButton.setText(Messages.getMessage("settings.thousandSep.none"));
        this.thousandNoneButton.setTextAppearance(activity, 16973892);
        this.thousandSepGroup.addView(this.thousandNoneButton);
        this.thousandSpaceButton = new RadioButton(activity);
        DialogLayouts.applyNoOp(this.thousandSpaceButton);
        this.thousandSpaceButton.setId(io.monsterx.R.id.default_activity_button);
        this.thousandSpaceButton.setText(Messages.getMessage("settings.thousandSep.space"));
        this.thousandSpaceButton.setTextAppearance(activity, 16973892);
        this.thousandSepGroup.addView(this.thousandSpaceButton);
        this.thousandPointButton = new RadioButton(activity);
        DialogLayouts.applyNoOp(this.thousandPointButton);
        this.thousandPointButton.setId(io.monsterx.R.id.image);
        this.thousandPointButton.setText(Messages.getMessage("settings.thousandSep.point"));
        this.thousandPointButton.setTextAppearance(activity, 16973892);
        this.thousandSepGroup.addView(this.thousandPointButton);
        this.thousandCommaButton = new RadioButton(activity);
        DialogLayouts.applyNoOp(this.thousandCommaButton);
        this.thousandCommaButton.setId(io.monsterx.R.id.activity_chooser_view_content);
        this.thousandCommaButton.setText(Messages.getMessage("settings.thousandSep.comma"));
        this.thousandCommaButton.setTextAppearance(activity, 16973892);
        this.thousandSepGroup.addView(this.thousandCommaButton);
        this.thousandApostropheButton = new RadioButton(activity);
        DialogLayouts.applyNoOp(this.thousandApostropheButton);
        this.thousandApostropheButton.setId(io.monsterx.R.id.action_mode_close_button);
        this.thousandApostropheButton.setText(Messages.getMessage("settings.thousandSep.apostrophe"));
        this.thousandApostropheButton.setTextAppearance(activity, 16973892);
        this.thousandSepGroup.addView(this.thousandApostropheButton);
        group.addView(this.thousandSepGroup);
    }

    private void addThousandthSeparatorGroup(ViewGroup group) {
        CalculatorActivity activity = CalcUtils.getActivity();
        DialogLayouts.addSectionLabel(group, "settings.thousandthSep");
        this.thousandthSepGroup = new RadioGroup(activity);
        this.thousandthNoneButton = new RadioButton(activity);
        DialogLayouts.applyNoOp(this.thousandthNoneButton);
        this.thousandthNoneButton.setId(io.monsterx.R.id.top);
        this.thousandthNoneButton.setText(Messages.getMessage("settings.thousandSep.none"));
        this.thousandthNoneButton.setTextAppearance(activity, 16973892);
        this.thousandthSepGroup.addView(this.thousandthNoneButton);
        this.thousandthSpaceButton = new RadioButton(activity);
        DialogLayouts.applyNoOp(this.thousandthSpaceButton);
        this.thousandthSpaceButton.setId(io.monsterx.R.id.action_bar_subtitle);
        this.thousandthSpaceButton.setText(Messages.getMessage("settings.thousandSep.space"));
        this.thousandthSpaceButton.setTextAppearance(activity, 16973892);
        this.thousandthSepGroup.addView(this.thousandthSpaceButton);
        this.thousandthPointButton = new RadioButton(activity);
        DialogLayouts.applyNoOp(this.thousandthPointButton);
        this.thousandthPointButton.setId(io.monsterx.R.id.action_bar_title);
        this.thousandthPointButton.setText(Messages.getMessage("settings.thousandSep.point"));
        this.thousandthPointButton.setTextAppearance(activity, 16973892);
        this.thousandthSepGroup.addView(this.thousandthPointButton);
        this.thousandthCommaButton = new RadioButton(activity);
        DialogLayouts.applyNoOp(this.thousandthCommaButton);
        this.thousandthCommaButton.setId(io.monsterx.R.id.bottom);
        this.thousandthCommaButton.setText(Messages.getMessage("settings.thousandSep.comma"));
        this.thousandthCommaButton.setTextAppearance(activity, 16973892);
        this.thousandthSepGroup.addView(this.thousandthCommaButton);
        this.thousandthApostropheButton = new RadioButton(activity);
        DialogLayouts.applyNoOp(this.thousandthApostropheButton);
        this.thousandthApostropheButton.setId(io.monsterx.R.id.light);
        this.thousandthApostropheButton.setText(Messages.getMessage("settings.thousandSep.apostrophe"));
        this.thousandthApostropheButton.setTextAppearance(activity, 16973892);
        this.thousandthSepGroup.addView(this.thousandthApostropheButton);
        group.addView(this.thousandthSepGroup);
    }

    private void loadFormatting() {
        this.repeatingDecimalsBox.setChecked(this.settings.isShowZeros());
        this.indianGroupingBox.setChecked(this.settings.isSeparatorShown());
        this.updateSeparatorVisibility();
        this.loadSeparators();
    }

    private View createFormattingPage() {
        CalculatorActivity activity = CalcUtils.getActivity();
        LinearLayout layout = DialogLayouts.createContentLayout();
        this.addDecimalSeparatorGroup(layout);
        this.addThousandSeparatorGroup(layout);
        this.addThousandthSeparatorGroup(layout);
        DialogLayouts.addSectionLabel(layout, "settings.other");
        this.repeatingDecimalsBox = new CheckBox(activity);
        DialogLayouts.applyNoOp(this.repeatingDecimalsBox);
        this.repeatingDecimalsBox.setText(Messages.getMessage("settings.repeatingDecimals.show"));
        this.repeatingDecimalsBox.setTextAppearance(activity, 16973892);
        layout.addView(this.repeatingDecimalsBox);
        this.indianGroupingBox = new CheckBox(activity);
        DialogLayouts.applyNoOp(this.indianGroupingBox);
        this.indianGroupingBox.setText(Messages.getMessage("settings.indianDigitGrouping"));
        this.indianGroupingBox.setTextAppearance(activity, 16973892);
        layout.addView(this.indianGroupingBox);
        this.loadFormatting();
        return layout;
    }

    public void addBaseRow(ViewGroup group, Radix base, String baseKey, Integer[] sizeOptions, Integer[] sepOptions, int size, int sep) {
        CalculatorActivity activity = CalcUtils.getActivity();
        DialogLayouts.addSectionLabel(group, "settings." + baseKey);
        TableLayout table = new TableLayout(activity);
        table.setColumnStretchable(0, true);
        table.setColumnStretchable(1, true);
        TableRow sizeRow = new TableRow(activity);
        sizeRow.setOrientation(0);
        TextView sizeLabel = new TextView(activity);
        sizeLabel.setText(Messages.getMessage("settings.nbase.size"));
        sizeLabel.setTextAppearance(activity, 16973892);
        sizeRow.addView(sizeLabel, 0);
        Spinner sizeSpinner = new Spinner(activity);
        DialogLayouts.applyNoOp(sizeSpinner);
        NumberAdapter sizeAdapter = this.new NumberAdapter(activity, sizeOptions, baseKey + ".size");
        sizeAdapter.setDropDownViewResource(17367049);
        sizeSpinner.setAdapter(sizeAdapter);
        sizeRow.addView(sizeSpinner, 1);
        table.addView(sizeRow);
        TableRow sepRow = new TableRow(activity);
        sepRow.setOrientation(0);
        TextView sepLabel = new TextView(activity);
        sepLabel.setText(Messages.getMessage("settings.nbase.sep"));
        sepLabel.setTextAppearance(activity, 16973892);
        sepRow.addView(sepLabel, 0);
        Spinner sepSpinner = new Spinner(activity);
        DialogLayouts.applyNoOp(sepSpinner);
        NumberAdapter sepAdapter = this.new NumberAdapter(activity, sepOptions, baseKey + ".sep");
        sepAdapter.setDropDownViewResource(17367049);
        sepSpinner.setAdapter(sepAdapter);
        sepRow.addView(sepSpinner, 1);
        table.addView(sepRow);
        group.addView(table);
        switch(base) {
            case BIN:
                this.binSizeSpinner = sizeSpinner;
                this.binSepSpinner = sepSpinner;
                return;
            case OCT:
                this.octSizeSpinner = sizeSpinner;
                this.octSepSpinner = sepSpinner;
                return;
            case HEX:
                this.hexSizeSpinner = sizeSpinner;
                this.hexSepSpinner = sepSpinner;
                return;
            default:
        }
    }

    private void addLeadingZerosOption(ViewGroup group) {
        CalculatorActivity activity = CalcUtils.getActivity();
        DialogLayouts.addSectionLabel(group, "settings.other");
        this.leadingZerosBox = new CheckBox(activity);
        DialogLayouts.applyNoOp(this.leadingZerosBox);
        this.leadingZerosBox.setText(Messages.getMessage("settings.leadingZeros"));
        this.leadingZerosBox.setTextAppearance(activity, 16973892);
        group.addView(this.leadingZerosBox);
    }

    private void loadNBase() {
        this.binSizeSpinner.setSelection(((NumberAdapter)this.binSizeSpinner.getAdapter()).getPosition(this.settings.getBinWidth()));
        this.binSepSpinner.setSelection(((NumberAdapter)this.binSepSpinner.getAdapter()).getPosition(this.settings.getSciWidth()));
        this.octSizeSpinner.setSelection(((NumberAdapter)this.octSizeSpinner.getAdapter()).getPosition(this.settings.getOctWidth()));
        this.octSepSpinner.setSelection(((NumberAdapter)this.octSepSpinner.getAdapter()).getPosition(this.settings.getEngWidth()));
        this.hexSizeSpinner.setSelection(((NumberAdapter)this.hexSizeSpinner.getAdapter()).getPosition(this.settings.getHexWidth()));
        this.hexSepSpinner.setSelection(((NumberAdapter)this.hexSepSpinner.getAdapter()).getPosition(this.settings.getDecWidth()));
        this.leadingZerosBox.setChecked(this.settings.isSortItems());
    }

    private View createNBasePage() {
        LinearLayout layout = DialogLayouts.createContentLayout();
        this.addBaseRow(layout, Radix.BIN, "bin", this.binSizeOptions, this.binSepOptions, this.settings.getBinWidth(), this.settings.getSciWidth());
        this.addBaseRow(layout, Radix.OCT, "oct", this.octSizeOptions, this.octSepOptions, this.settings.getOctWidth(), this.settings.getEngWidth());
        this.addBaseRow(layout, Radix.HEX, "hex", this.hexSizeOptions, this.hexSepOptions, this.settings.getHexWidth(), this.settings.getDecWidth());
        this.addLeadingZerosOption(layout);
        this.loadNBase();
        return layout;
    }

    private void addFullScreenOptions(ViewGroup group) {
        CalculatorActivity activity = CalcUtils.getActivity();
        DialogLayouts.addSectionLabel(group, "settings.fullScreen");
        this.fullScreenPortraitBox = new CheckBox(activity);
        DialogLayouts.applyNoOp(this.fullScreenPortraitBox);
        this.fullScreenPortraitBox.setText(Messages.getMessage("settings.fullScreen.portrait"));
        this.fullScreenPortraitBox.setTextAppearance(activity, 16973892);
        group.addView(this.fullScreenPortraitBox);
        this.fullScreenLandscapeBox = new CheckBox(activity);
        DialogLayouts.applyNoOp(this.fullScreenLandscapeBox);
        this.fullScreenLandscapeBox.setText(Messages.getMessage("settings.fullScreen.landscape"));
        this.fullScreenLandscapeBox.setTextAppearance(activity, 16973892);
        group.addView(this.fullScreenLandscapeBox);
    }

    private void loadSecondFunction() {
        if (this.settings.isAutoScale()) {
            this.secondFunctionShiftButton.setChecked(true);
        } else {
            this.secondFunctionStandardButton.setChecked(true);
        }

    }

    private void addSecondFunctionGroup(ViewGroup group) {
        CalculatorActivity activity = CalcUtils.getActivity();
        DialogLayouts.addSectionLabel(group, "settings.secondFunction");
        this.secondFunctionGroup = new RadioGroup(activity);
        this.secondFunctionStandardButton = new RadioButton(activity);
        DialogLayouts.applyNoOp(this.secondFunctionStandardButton);
        this.secondFunctionStandardButton.setId(io.monsterx.R.id.standard);
        this.secondFunctionStandardButton.setText(Messages.getMessage("settings.secondFunction.2ndf"));
        this.secondFunctionStandardButton.setTextAppearance(activity, 16973892);
        this.secondFunctionGroup.addView(this.secondFunctionStandardButton);
        this.secondFunctionShiftButton = new RadioButton(activity);
        DialogLayouts.applyNoOp(this.secondFunctionShiftButton);
        this.secondFunctionShiftButton.setId(io.monsterx.R.id.wide);
        this.secondFunctionShiftButton.setText(Messages.getMessage("settings.secondFunction.shift"));
        this.secondFunctionShiftButton.setTextAppearance(activity, 16973892);
        this.secondFunctionGroup.addView(this.secondFunctionShiftButton);
        group.addView(this.secondFunctionGroup);
    }

    private void loadDivisionSign() {
        if (this.settings.isIgnoreErrors()) {
            this.divisionSlashButton.setChecked(true);
        } else {
            this.divisionButton.setChecked(true);
        }

    }

    private void addDivisionSignGroup(ViewGroup group) {
        CalculatorActivity activity = CalcUtils.getActivity();
        DialogLayouts.addSectionLabel(group, "settings.divisionSign");
        this.divisionSignGroup = new RadioGroup(activity);
        this.divisionButton = new RadioButton(activity);
        DialogLayouts.applyNoOp(this.divisionButton);
        this.divisionButton.setId(io.monsterx.R.id.normal);
        this.divisionButton.setText(Messages.getMessage("settings.divisionSign.division"));
        this.divisionButton.setTextAppearance(activity, 16973892);
        this.divisionSignGroup.addView(this.divisionButton);
        this.divisionSlashButton = new RadioButton(activity);
        DialogLayouts.applyNoOp(this.divisionSlashButton);
        this.divisionSlashButton.setId(io.monsterx.R.id.disableHome);
        this.divisionSlashButton.setText(Messages.getMessage("settings.divisionSign.slash"));
        this.divisionSlashButton.setTextAppearance(activity, 16973892);
        this.divisionSignGroup.addView(this.divisionSlashButton);
        group.addView(this.divisionSignGroup);
    }

    private void loadHapticFeedback() {
        switch(this.settings.getNumberFormat()) {
            case NEVER:
                this.hapticNeverButton.setChecked(true);
                break;
            case SYSTEM_SETTING:
                this.hapticSystemButton.setChecked(true);
                break;
            case ALWAYS:
                this.hapticAlwaysButton.setChecked(true);
                break;
            default:
                Preconditions.fail("Neznámý typ haptického feedbacku.");
        }

    }

    private void addHapticFeedbackGroup(ViewGroup group) {
        CalculatorActivity activity = CalcUtils.getActivity();
        DialogLayouts.addSectionLabel(group, "settings.hapticFeedback");
        this.hapticGroup = new RadioGroup(activity);
        this.hapticAlwaysButton = new RadioButton(activity);
        DialogLayouts.applyNoOp(this.hapticAlwaysButton);
        this.hapticAlwaysButton.setId(io.monsterx.R.id.showCustom);
        this.hapticAlwaysButton.setText(Messages.getMessage("settings.hapticFeedback.always"));
        this.hapticAlwaysButton.setTextAppearance(activity, 16973892);
        this.hapticGroup.addView(this.hapticAlwaysButton);
        this.hapticSystemButton = new RadioButton(activity);
        DialogLayouts.applyNoOp(this.hapticSystemButton);
        this.hapticSystemButton.setId(io.monsterx.R.id.showTitle);
        this.hapticSystemButton.setText(Messages.getMessage("settings.hapticFeedback.systemSetting"));
        this.hapticSystemButton.setTextAppearance(activity, 16973892);
        this.hapticGroup.addView(this.hapticSystemButton);
        this.hapticNeverButton = new RadioButton(activity);
        DialogLayouts.applyNoOp(this.hapticNeverButton);
        this.hapticNeverButton.setId(io.monsterx.R.id.showHome);
        this.hapticNeverButton.setText(Messages.getMessage("settings.hapticFeedback.never"));
        this.hapticNeverButton.setTextAppearance(activity, 16973892);
        this.hapticGroup.addView(this.hapticNeverButton);
        group.addView(this.hapticGroup);
    }

    private void addResultHistoryOptions(ViewGroup group) {
        CalculatorActivity activity = CalcUtils.getActivity();
        DialogLayouts.addSectionLabel(group, "settings.resultHistory");
        TableLayout table = new TableLayout(activity);
        table.setColumnStretchable(0, true);
        table.setColumnStretchable(1, true);
        TableRow row = new TableRow(activity);
        TextView label = new TextView(activity);
        label.setText(Messages.getMessage("settings.maxResultHistorySize"));
        label.setTextAppearance(activity, 16973892);
        row.addView(label, 0);
        this.maxHistoryField = new EditText(activity);
        this.maxHistoryField.setInputType(2);
        row.addView(this.maxHistoryField, 1);
        table.addView(row);
        group.addView(table);
        if (!Calculator.getInstance().isExpressionMode()) {
            this.storePartialResultsBox = new CheckBox(activity);
            DialogLayouts.applyNoOp(this.storePartialResultsBox);
            this.storePartialResultsBox.setText(Messages.getMessage("settings.storePartialResults"));
            this.storePartialResultsBox.setTextAppearance(activity, 16973892);
            group.addView(this.storePartialResultsBox);
        }

        this.removeDuplicatesBox = new CheckBox(activity);
        DialogLayouts.applyNoOp(this.removeDuplicatesBox);
        this.removeDuplicatesBox.setText(Messages.getMessage("settings.removeDuplicates"));
        this.removeDuplicatesBox.setTextAppearance(activity, 16973892);
        group.addView(this.removeDuplicatesBox);
    }

    private void addDisplayOptions(ViewGroup group) {
        CalculatorActivity activity = CalcUtils.getActivity();
        DialogLayouts.addSectionLabel(group, "settings.other");
        this.keepScreenOnBox = new CheckBox(activity);
        DialogLayouts.applyNoOp(this.keepScreenOnBox);
        this.keepScreenOnBox.setText(Messages.getMessage("settings.keepScreenOn"));
        this.keepScreenOnBox.setTextAppearance(activity, 16973892);
        group.addView(this.keepScreenOnBox);
        if (ViewModeDialog.isTablet()) {
            this.displayOnLeftBox = new CheckBox(activity);
            DialogLayouts.applyNoOp(this.displayOnLeftBox);
            this.displayOnLeftBox.setText(Messages.getMessage("settings.displayOnLeftSide"));
            this.displayOnLeftBox.setTextAppearance(activity, 16973892);
            group.addView(this.displayOnLeftBox);
        }

        this.clearDisplayBox = new CheckBox(activity);
        DialogLayouts.applyNoOp(this.clearDisplayBox);
        this.clearDisplayBox.setText(Messages.getMessage("settings.clearDisplay"));
        this.clearDisplayBox.setTextAppearance(activity, 16973892);
        group.addView(this.clearDisplayBox);
    }

    private void loadDisplay() {
        this.fullScreenPortraitBox.setChecked(this.settings.isApplyDefaults());
        this.fullScreenLandscapeBox.setChecked(this.settings.isShowGuide());
        String historyText = this.settings.getHistoryLimit() != -1 ? String.valueOf(this.settings.getHistoryLimit()) : "";
        this.maxHistoryField.setText(String.valueOf(historyText));
        if (!Calculator.getInstance().isExpressionMode()) {
            this.storePartialResultsBox.setChecked(this.settings.isAutoSave());
        }

        this.removeDuplicatesBox.setChecked(this.settings.isWrapLines());
        this.keepScreenOnBox.setChecked(this.settings.isStrictMode());
        if (ViewModeDialog.isTablet()) {
            this.displayOnLeftBox.setChecked(this.settings.isRichText());
        }

        this.clearDisplayBox.setChecked(this.settings.isCompressed());
    }

    private View createDisplayPage() {
        LinearLayout layout = DialogLayouts.createContentLayout();
        this.addFullScreenOptions(layout);
        this.addResultHistoryOptions(layout);
        this.addDisplayOptions(layout);
        this.loadDisplay();
        return layout;
    }

    private void loadButtons() {
        this.loadSecondFunction();
        this.loadDivisionSign();
        this.loadHapticFeedback();
    }

    private View createButtonsPage() {
        LinearLayout layout = DialogLayouts.createContentLayout();
        this.addHapticFeedbackGroup(layout);
        this.addSecondFunctionGroup(layout);
        this.addDivisionSignGroup(layout);
        this.loadButtons();
        return layout;
    }

    public static int getPageCount() {
        return 5;
    }

    public static String getPageKey(int index) {
        switch(index) {
            case 0:
                return "precision";
            case 1:
                return "formatting";
            case 2:
                return "display";
            case 3:
                return "buttons";
            case 4:
                return "nBase";
            default:
                return null;
        }
    }

    public static SettingsFragment newInstance(String pageKey) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("detailId", pageKey);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CalcLog.appendText("Settings");
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            this.section = this.getArguments().getString("detailId");
        }

    }

    public static String getPageTitle(String pageKey) {
        return Messages.getMessage("settings." + pageKey + ".title");
    }

    public static String getPageSummary(String pageKey) {
        return Messages.getMessage("settings." + pageKey + ".summary");
    }

    public String getFullTitle() {
        return ((SettingsActivity)this.getActivity()).getTitle() + ": " + getPageTitle(this.section);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.settings = Settings.getInstance();
        SettingsActivity activity = (SettingsActivity)this.getActivity();
        activity.getSupportActionBar().setTitle(this.getFullTitle());
        ScrollView scrollView = new ScrollView(activity);
        View page = null;
        switch (this.section) {
            case "precision":
                page = this.createPrecisionPage();
                break;
            case "formatting":
                page = this.createFormattingPage();
                break;
            case "nBase":
                page = this.createNBasePage();
                break;
            case "display":
                page = this.createDisplayPage();
                break;
            case "buttons":
                page = this.createButtonsPage();
                break;
            default:
                break;
        }

        page.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        scrollView.addView(page);
        return scrollView;
    }

    @Override
    public void onDestroy() {
        CalcLog.appendText(">Destroyed");
        this.saveCurrentPage();
        Calculator.getInstance().resetState(false, false, false);
        TextLayout.clearExpressionCache();
        Calculator.getInstance().saveState();
        super.onDestroy();
    }

    public void refresh() {
        switch (this.section) {
            case "precision":
                this.loadPrecision();
                break;
            case "formatting":
                this.loadFormatting();
                break;
            case "nBase":
                this.loadNBase();
                break;
            case "display":
                this.loadDisplay();
                break;
            case "buttons":
                this.loadButtons();
                break;
            default:
                break;
        }
    }

    public class NumberAdapter extends ArrayAdapter<Integer> {
        private Integer[] values;
        String keyPrefix;

        public NumberAdapter(Context context, Integer[] values, String keyPrefix) {
            super(context, 17367048, values);
            this.values = values;
            this.keyPrefix = keyPrefix;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return this.createItemView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return this.createItemView(position, convertView, parent);
        }

        public View createItemView(int position, View convertView, ViewGroup parent) {
            CalculatorActivity activity = CalcUtils.getActivity();
            TextView itemView = new TextView(activity);
            itemView.setText(Messages.getMessage("settings." + this.keyPrefix + "." + this.values[position].toString()));
            itemView.setTextAppearance(activity, com.calculator.freeScientific.R.style.spinner_item_style);
            int padding = (int)CalcUtils.dpToPx(8.0F);
            itemView.setPadding(padding, padding, padding, padding);
            return itemView;
        }
    }
}
