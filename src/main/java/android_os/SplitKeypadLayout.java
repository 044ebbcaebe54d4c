/*
 * Builds the keypad as two GridLayouts from the ScientificButtonLayout tables. The extended grid
 * comes from scientificDecLayout or programmerLayout and the main grid from complexLayout or
 * complexLayoutShort, each chosen by whether the calculator's base is decimal. isSplitLayout
 * decides whether the grids are stacked vertically or placed side by side, and the same decision
 * sets the top padding in refreshLayout and the size in computeSize. The grids are created only on
 * an attach to a window while the view has no children.
 */
package android_os;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import android_os.ScientificButtonLayout.ButtonSpec;

public class SplitKeypadLayout extends KeypadLayout {

    public SplitKeypadLayout(Context context) {
        super(context);
    }

    /**
     * For example, in portrait with the setting off the grids are stacked, and in portrait with it
     * on they sit side by side. The value is recomputed on each call, so every caller reads the
     * current orientation and setting.
     */
    public boolean isSplitLayout() {
        Settings settings = Settings.getInstance();
        boolean portrait = CalcUtils.isPortrait();
        // the setting inverts the orientation based choice
        if (settings.isResetOnEnter()) {
            return !portrait;
        } else {
            return portrait;
        }
    }

    /**
     * Adds one button and, except in the extended grid's top row, a label above it, interleaving
     * the two across grid rows. In the extended grid the label goes at 2*row-1 and the button at
     * 2*row, so spec row 0 uses only grid row 0 and spec row 4 uses rows 7 and 8. In the main grid
     * the label goes at 2*row and the button at 2*row+1, so spec row 3 uses rows 6 and 7.
     */
    private void addButtonPair(
            GridLayout grid, boolean main, int row, int column, CalculatorButton primary, CalculatorButton secondary) {
        final Context context = getContext();
        CalcButton button = new CalcButton(context);
        // the first row of the extended grid has no label above the buttons
        boolean noLabel = !main && row == 0;
        if (!noLabel) {
            LabelButton label = new LabelButton(context, button);
            label.setText(Messages.getMessage(secondary.getLabel()));
            label.setButtonDefinition(secondary);
            label.setMain(main);
            int labelRow = main ? row * 2 : row * 2 - 1;
            grid.addView(label, new GridLayout.LayoutParams(GridLayout.spec(labelRow, 1), GridLayout.spec(column, 1)));
        }
        button.setText(Messages.getMessage(primary.getLabel()));
        button.setButtonDefinition(primary);
        // With no label and no shift function, the shift definition is the primary, so a shifted
        // press does the same as a plain one; CLEAR keeps OFF (long press or 2ndF).
        if (noLabel && secondary == CalculatorButton.EMPTY) {
            button.setShiftDefinition(primary);
        } else {
            button.setShiftDefinition(secondary);
        }
        button.setMain(main);
        button.setColumn(column);
        button.setRow(row);
        bindButton(primary, secondary, button);
        int buttonRow = main ? row * 2 + 1 : row * 2;
        grid.addView(button, new GridLayout.LayoutParams(GridLayout.spec(buttonRow, 1), GridLayout.spec(column, 1)));
    }

    /**
     * Builds the extended grid (main is false) and places each cell at its spec's position rather
     * than its index, so the top row leaves columns 2 and 3 empty.
     */
    private View buildPrimaryGrid() {
        final ButtonSpec[][] specs;
        if (Calculator.getInstance().currentBase() == Radix.DEC) {
            specs = ScientificButtonLayout.scientificDecLayout();
        } else {
            specs = ScientificButtonLayout.programmerLayout();
        }
        final Context context = getContext();
        GridLayout grid = new GridLayout(context);
        grid.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        grid.setFocusableInTouchMode(false);

        for (int row = 0; row < specs.length; row++) {
            ButtonSpec[] rowSpecs = specs[row];
            for (int col = 0; col < rowSpecs.length; col++) {
                CalculatorButton primary = rowSpecs[col].getPrimary();
                CalculatorButton secondary = rowSpecs[col].getSecondary();
                addButtonPair(grid, false, row, rowSpecs[col].getPosition(), primary, secondary);
            }
        }
        return grid;
    }

    /**
     * Builds the main grid. Cells go by their index in the row, which equals their position in
     * both complex tables.
     */
    private View buildSecondaryGrid() {
        final ButtonSpec[][] specs;
        if (Calculator.getInstance().currentBase() == Radix.DEC) {
            specs = ScientificButtonLayout.complexLayout();
        } else {
            specs = ScientificButtonLayout.complexLayoutShort();
        }
        Context context = getContext();
        GridLayout grid = new GridLayout(context);
        grid.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        grid.setFocusableInTouchMode(false);
        for (int row = 0; row < specs.length; row++) {
            ButtonSpec[] rowSpecs = specs[row];
            for (int col = 0; col < rowSpecs.length; col++) {
                CalculatorButton primary = rowSpecs[col].getPrimary();
                CalculatorButton secondary = rowSpecs[col].getSecondary();
                addButtonPair(grid, true, row, col, primary, secondary);
            }
        }
        return grid;
    }

    @Override
    public void refreshLayout() {
        boolean isSplit = isSplitLayout();
        final SkinRenderer theme = CalcUtils.getDefaultTheme();
        int border = theme.getInt("CALCULATOR_BORDER");
        int ratioY = (int) (border * CalcUtils.getRatioY());
        int marginTop = isSplit ? ratioY : 0;
        setPadding(0, marginTop, 0, 0);
    }

    /**
     * Appends grids without removing existing children, so it expects an empty view, which
     * onAttachedToWindow ensures. Side by side, the extended grid is bottom-aligned to the left of
     * the main grid.
     */
    public void buildLayout() {
        final boolean isSplit = isSplitLayout();
        setOrientation(isSplit ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        View primary = buildPrimaryGrid();
        if (!isSplit) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            addView(primary, params);
        } else {
            addView(primary);
        }
        View secondary = buildSecondaryGrid();
        addView(secondary);

        refreshLayout();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A later attach keeps the existing grids, so a base or orientation change made in between
        // is not picked up here.
        if (getChildCount() == 0) {
            buildLayout();
        }
    }

    @Override
    public Point computeSize() {
        boolean isSplit = isSplitLayout();
        Point size = new Point();
        final SkinRenderer defaultTheme = CalcUtils.getDefaultTheme();
        ScreenLayout deviceKeyLayout = ScreenLayout.PORTRAIT;
        final ButtonLayout buttonLayout = ButtonLayout.forDevice(ScreenLayout.PORTRAIT);
        int labelHeight = defaultTheme.getInt("BUTTON_LABEL_HEIGHT");

        int extColumns = buttonLayout.getExtColumns();
        int extWidth = defaultTheme.getIntegerForType("EXT_BUTTON_WIDTH", deviceKeyLayout);
        int extGapX = defaultTheme.getIntegerForType("EXT_GAP_X_SIZE", deviceKeyLayout);
        int extRows = buttonLayout.getExtRows();
        int extHeight = defaultTheme.getIntegerForType("EXT_BUTTON_HEIGHT", deviceKeyLayout);
        int extGapY = defaultTheme.getIntegerForType("EXT_GAP_Y_SIZE", deviceKeyLayout);
        int maxExtWidth = (extWidth + extGapX) * extColumns;
        // Split mode counts one label row fewer because the extended grid's top row has none. For
        // example, 5 rows with label height 10, button height 40 and gap 4 give 4*10 + 5*44 = 260.
        int maxExtHeight = (extRows - (isSplit ? 1 : 0)) * labelHeight + extRows * (extHeight + extGapY);

        int mainColumns = buttonLayout.getMainColumns();
        int mainWidth = defaultTheme.getIntegerForType("MAIN_BUTTON_WIDTH", deviceKeyLayout);
        int mainGapX = defaultTheme.getIntegerForType("MAIN_GAP_X_SIZE", deviceKeyLayout);
        int mainRows = buttonLayout.getMainRows();
        int mainHeight = defaultTheme.getIntegerForType("MAIN_BUTTON_HEIGHT", deviceKeyLayout);
        int mainGapY = defaultTheme.getIntegerForType("MAIN_GAP_Y_SIZE", deviceKeyLayout);
        int maxMainWidth = mainColumns * (mainWidth + mainGapX);
        int maxMainHeight = mainRows * (labelHeight + mainGapY + mainHeight);

        // Stacked: the width is the wider grid, and the height adds both grids plus the border.
        // Side by side: the widths add, and the height is the taller grid.
        if (isSplit) {
            int border = defaultTheme.getIntegerForType("CALCULATOR_BORDER", deviceKeyLayout);
            size.x = Math.max(maxExtWidth, maxMainWidth);
            size.y = maxExtHeight + border + maxMainHeight;
        } else {
            size.x = maxMainWidth + maxExtWidth;
            size.y = Math.max(maxExtHeight, maxMainHeight);
        }
        return size;
    }
}
