/*
 * Builds the fixed keypad as a vertical stack of two GridLayouts, with the extension buttons above
 * the main buttons, both taken from AdvancedLayout's static builders. The panels are built on the
 * first attach to a window. Each cell becomes a CalcButton with a translated label, bound through
 * bindButton. computeSize estimates the keypad size from the POCKET layout's counts and theme
 * dimensions, independently of the built views.
 */
package android_os;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;

public class KeypadPanel extends KeypadLayout {
	public KeypadPanel(Context context) {
		super(context);
	}

	/**
	 * The row spec covers one grid row, while the column spec starts at the cell's column and
	 * covers span columns, so the main grid's span-2 cell fills columns 2 and 3. main is true for
	 * main-grid buttons and false for extension-grid buttons.
	 */
	private void addButton(GridLayout parent, boolean main, int row, int column, int span, CalculatorButton buttonDef) {
		Context context = getContext();
		CalcButton button = new CalcButton(context);
		button.setText(Messages.getMessage(buttonDef.getLabel(), new Object[0]));
		button.setButtonDefinition(buttonDef);
		button.setMain(main);
		button.setSpan(span);
		bindButton(buttonDef, null, button);
		parent.addView(button, new GridLayout.LayoutParams(GridLayout.spec(row, 1), GridLayout.spec(column, span)));
	}

	private View createExtPanel() {
		Calculator.getInstance();
		AdvancedLayout.GridCell[][] extButtons = AdvancedLayout.getExtButtons();
		GridLayout panel;
		Context context = getContext();
		panel = new GridLayout(context);
		// -2 is WRAP_CONTENT for both width and height.
		panel.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
		panel.setFocusableInTouchMode(false);
		for (int row = 0; row < extButtons.length; ++row) {
			AdvancedLayout.GridCell[] cells;
			cells = extButtons[row];
			for (int cell = 0; cell < cells.length; cell++) {
				CalculatorButton buttonCode = cells[cell].getCode();
				addButton(panel, false, row, cells[cell].getColumn(), cells[cell].getSpan(), buttonCode);
			}
		}
		return panel;
	}

	private View createMainPanel() {
		Calculator.getInstance().updateDisplay();
		AdvancedLayout.GridCell[][] mainButtons = AdvancedLayout.getMainButtons();
		Context context = getContext();
		GridLayout panel = new GridLayout(context);
		panel.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
		panel.setFocusableInTouchMode(false);
		for (int row = 0; row < mainButtons.length; ++row) {
			AdvancedLayout.GridCell[] cells;
			cells = mainButtons[row];
			for (int cell = 0; cell < cells.length; cell++) {
				CalculatorButton buttonCode = cells[cell].getCode();
				addButton(panel, true, row, cells[cell].getColumn(), cells[cell].getSpan(), buttonCode);
			}
		}
		return panel;
	}

	@Override public void refreshLayout() {
		SkinRenderer theme = CalcUtils.getDefaultTheme();
		// Top padding is the theme's border size scaled by the vertical ratio and truncated to
		// int.
		int top = (int) (theme.getInt("CALCULATOR_BORDER") * CalcUtils.getRatioY());
		setPadding(0, top, 0, 0);
	}

	public void buildLayout() {
		setOrientation(LinearLayout.VERTICAL);
		addView(createExtPanel());
		addView(createMainPanel());
		refreshLayout();
	}

	@Override public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The child check keeps a detach and reattach from adding a second pair of panels.
		if (getChildCount() == 0) {
			buildLayout();
		}
	}

	/**
	 * Width takes the wider of the two grids: the extension grid counts one gap per column, while
	 * the main grid counts gaps only between columns. E.g. 5 columns of 40 with gap 4 give 220,
	 * and 4 columns of 50 with gap 4 give 200 + 12 = 212, so x is 220. Height adds one gap plus
	 * one button height per row of each grid.
	 */
	@Override public Point computeSize() {
		Point size = new Point();
		SkinRenderer theme = CalcUtils.getDefaultTheme();
		ButtonLayout layout = ButtonLayout.forDevice(ScreenLayout.POCKET);
		int extColumns = layout.getExtColumns();
		int extButtonWidth = theme.getIntegerForType("EXT_BUTTON_WIDTH", ScreenLayout.POCKET);
		int extGapX = theme.getIntegerForType("EXT_GAP_X_SIZE", ScreenLayout.POCKET);
		int extRows = layout.getExtRows();
		int extButtonHeight = theme.getIntegerForType("EXT_BUTTON_HEIGHT", ScreenLayout.POCKET);
		int extGapY = theme.getIntegerForType("EXT_GAP_Y_SIZE", ScreenLayout.POCKET);
		int mainColumns = layout.getMainColumns();
		int mainButtonWidth = theme.getIntegerForType("MAIN_BUTTON_WIDTH", ScreenLayout.POCKET);
		int mainGapX = theme.getIntegerForType("MAIN_GAP_X_SIZE", ScreenLayout.POCKET);
		int mainRows = layout.getMainRows();
		int mainButtonHeight = theme.getIntegerForType("MAIN_BUTTON_HEIGHT", ScreenLayout.POCKET);
		int mainGapY = theme.getIntegerForType("MAIN_GAP_Y_SIZE", ScreenLayout.POCKET);
		size.x = Math.max(extColumns * (extButtonWidth + extGapX), mainColumns * mainButtonWidth + mainGapX * (mainColumns - 1));
		size.y = (mainGapY + mainButtonHeight) * mainRows + (extGapY + extButtonHeight) * extRows;
		return size;
	}
}
