/*
 * Builds the calculator's keypad as a tree of Android views and works out how much room it needs.
 * rebuild stacks three layers vertically: a strip of menu, cursor and edit sections, a strip of
 * three bordered menu cells, and the main keypad. The keypad's groups come from
 * CalculatorButtonLayout and switch between scientific and logical sets with the current base.
 * Every button is created through addButton, which gives it a grid position. Display-format, base
 * and angle buttons also get a checked handler that reads the calculator's shared state and
 * redraws the related buttons. computeRelPadding is used by both the built views and computeSize,
 * so layout and measurement share the same padding rules.
 */
package android_os;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import android_os.CalculatorButtonLayout.ButtonGroup;
import android_os.CalculatorButtonLayout.ButtonSpec;

import java.util.ArrayList;
import java.util.List;

import static android_os.CalculatorButtonLayout.BASE_FUNCTIONS;
import static android_os.CalculatorButtonLayout.getBasicGroups;
import static android_os.CalculatorButtonLayout.getComplexGroup;
import static android_os.CalculatorButtonLayout.getInitialGroups;
import static android_os.CalculatorButtonLayout.getLogicalGroups;
import static android_os.CalculatorButtonLayout.getScientificGroups;

public class CalculatorKeypad extends KeypadLayout
 {
  /**
   * Holds every button given a display-format handler; each of those handlers redraws this whole
   * list, so the previously chosen format button repaints too.
   */
  List<CalcButton> fseButtons = new ArrayList<>();
  /**
   * Base buttons and angle buttons share this one list, so pressing any of them redraws both the
   * base and the angle buttons.
   */
  List<CalcButton> modeButtons = new ArrayList<>();

  /*****************************************************************************************************/
  public CalculatorKeypad(final Context pContext)
   {
    super(pContext);
   }
  
  /*****************************************************************************************************/
  private static boolean isDecimalMode()
   {
    // True only when the engine's result flag is set and the base is DEC; with the flag clear, DEC
    // still counts as non-decimal here.
    final Radix baseMode = Calculator.getInstance().currentBase();
    return CalcEngine2.getInstance().getResultFlag() && (baseMode == Radix.DEC);
   }
  
  /*****************************************************************************************************/
  private CalcButton.CheckedHandler createFseHandler(final CalcButton pButton, final DisplayFormat pMode)
   {
    fseButtons.add(pButton);
    // The handler is an inner instance bound to pButton, and isChecked compares against the
    // calculator's live display format each time it is asked.
    return pButton.new CheckedHandler()
     {
      @Override
      public boolean isChecked()
       {
        return Calculator.getInstance().getFseMode() == pMode;
       }
      
      @Override
      public void onCheckedAction()
       {
        // Repaints every registered format button. For example, after SCI is chosen, both SCI and
        // the former NORM button redraw against the new format.
        for (final CalcButton it : fseButtons)
         {
          it.invalidate();
         }
       }
     };
   } 

  /*****************************************************************************************************/
  private CalcButton.CheckedHandler createBaseHandler(final CalcButton pButton, final Radix pMode)
   {
    modeButtons.add(pButton);
    return pButton.new CheckedHandler()
     {
      @Override
      public boolean isChecked()
       {
        return Calculator.getInstance().currentBase() == pMode;
       }
      
      @Override
      public void onCheckedAction()
       {
        for (final CalcButton it : modeButtons)
         {
          it.invalidate();
         }
       }
     };
   } 

  /*****************************************************************************************************/
  private CalcButton.CheckedHandler createAngleHandler(final CalcButton pButton, final AngleUnit pMode)
   {
    modeButtons.add(pButton);
    return pButton.new CheckedHandler()
     {
      @Override
      public boolean isChecked()
       {
        return Calculator.getInstance().getState().getAngleMode() == pMode;
       }
      
      @Override
      public void onCheckedAction()
       {
        for (final CalcButton it : modeButtons)
         {
          it.invalidate();
         }
       }
     };
   } 

  /*****************************************************************************************************/
  private void bindCommand(final CalcButton pButton)
   {
    // Only display-format, base and angle commands get a checked handler; every other command
    // falls to default and gets none here.
    switch (pButton.getCommand())
     {
      case FSE_NORM:
       pButton.setCheckedHandler(createFseHandler(pButton, DisplayFormat.NORM));
       break;
      case FSE_FIX:
       pButton.setCheckedHandler(createFseHandler(pButton, DisplayFormat.FIX));
       break;
      case FSE_SCI:
       pButton.setCheckedHandler(createFseHandler(pButton, DisplayFormat.SCI));
       break;
      case FSE_ENG:
       pButton.setCheckedHandler(createFseHandler(pButton, DisplayFormat.ENG));
       break;
      case FSE_ENG_SI:
       pButton.setCheckedHandler(createFseHandler(pButton, DisplayFormat.ENG_SI));
       break;
      case BASE_BIN:
       pButton.setCheckedHandler(createBaseHandler(pButton, Radix.BIN));
       break;
      case BASE_OCT:
       pButton.setCheckedHandler(createBaseHandler(pButton, Radix.OCT));
       break;
      case BASE_DEC:
       pButton.setCheckedHandler(createBaseHandler(pButton, Radix.DEC));
       break;
      case BASE_HEX:
       pButton.setCheckedHandler(createBaseHandler(pButton, Radix.HEX));
       break;
      case RAD:
       pButton.setCheckedHandler(createAngleHandler(pButton, AngleUnit.RAD));
       break;
      case DEG:
       pButton.setCheckedHandler(createAngleHandler(pButton, AngleUnit.DEG));
       break;
      case GRAD:
       pButton.setCheckedHandler(createAngleHandler(pButton, AngleUnit.GRAD));       
       break;
      case TO_RAD:
       // The conversion commands pass a null mode, so they report checked only while the angle
       // mode is null, but they still join modeButtons and repaint with the angle buttons.
       pButton.setCheckedHandler(createAngleHandler(pButton, null));
       break;
      case TO_DEG:
       pButton.setCheckedHandler(createAngleHandler(pButton, null));
       break;
      case TO_GRAD:
       pButton.setCheckedHandler(createAngleHandler(pButton, null));
       break;
      default:
       break;
     }
   }
  
  /*****************************************************************************************************/
  private GridCell addSpacer(final GridLayout pMenu, final int pColumn, final int pRow, final boolean pColored, final float pWeight, final int pSpan)
   {
    final Context context = getContext();
    // A spacer fills a grid slot that has no command, keeping the columns aligned; it carries the
    // same span, column, row and width-ratio settings as a button.
    final GridCell button = new GridCell(context);
    button.setMain(pColored);
    button.setSpan(pSpan);
    button.setColumn(pColumn);
    button.setRow(pRow);
    button.setWidthRatio(pWeight);
    // Occupies one row at pRow and spans pSpan columns starting at pColumn in the group's grid.
    pMenu.addView(button, new GridLayout.LayoutParams(GridLayout.spec(pRow, 1), GridLayout.spec(pColumn, pSpan)));
    return button;
   }
  
  /*****************************************************************************************************/
  private CalcButton addButton(final GridLayout pMenu, final int pColumn, final int pTotalColumns, final int pRow, final boolean pColored,
   final CalculatorButton pCode, final float pWeight, final int pSpan)
   {
    final Context context = getContext();
    final CalcButton button = new CalcButton(context);
    button.setText(Messages.getMessage(pCode.getLabel()));
    button.setButtonDefinition(pCode);
    button.setMain(pColored);
    button.setSpan(pSpan);
    button.setColumn(pColumn);
    // Records a column index counted across the whole keypad. pTotalColumns is the column count of
    // the groups before this one, so local column 2 after 4 earlier columns records 6.
    button.setTotalColumn(pColumn + pTotalColumns);
    button.setRow(pRow);
    button.setWidthRatio(pWeight);
    // bindCommand runs first, so a format, base or angle button already has its checked handler
    // when bindButton receives it.
    bindCommand(button);
    
    bindButton(pCode, null, button);
    
    pMenu.addView(button, new GridLayout.LayoutParams(GridLayout.spec(pRow, 1), GridLayout.spec(pColumn, pSpan)));
    return button;
   }

  /*****************************************************************************************************/
  private static Rect computeRelPadding(final int pRowI, final int pWindowI, final boolean pLast, final boolean pLastInRow)
   {
    // Note: these are relative to the standard "padding."
    int top = 4;
    // Values are relative to the theme's standard padding; every cell starts at 4 on top and 5 on
    // the other sides.
    int right = 5;
    int bottom = 5;
    int left = 5;
    
    // Any cell not flagged last gets 12 on the right instead of 5, widening the gap before the
    // next column.
    if (!pLast)
     {
      right += 7;
     }
    
    // Bottom adjustments apply only to keypad cells that are not last in their column. The top
    // sections and menu cells pass -1, so their bottom stays 5.
    if (!pLastInRow && (pWindowI >= 0))
     {
      // In decimal mode, row 1 gets no bottom padding and row 2 gets 11; other rows keep 5.
      if (isDecimalMode())
       {
        switch (pRowI)
         {
          case 0 :
           bottom = 5;
           break;
          case 1 :
           bottom = 0;
           break;
          case 2 :
           bottom = 11;
           break;
         }
       }
      else
       {
        // This branch also runs in DEC when the result flag is clear, which is why row 1 still
        // tests the base. Rows 0 and 2 get 13 and 3.
        final Radix baseMode = Calculator.getInstance().currentBase();
        switch (pRowI)
         {
          case 0 :
           bottom = 13;
           break;
          case 1 : // This varies depending on whether we are in DEC mode or not.
           bottom = ((baseMode == Radix.DEC) ? 4 : 2);
           break;
          case 2 :
           bottom = 3;
           break;
         }
       }
     }
    
    return new Rect(left, top, right, bottom);
   }
  
  /*****************************************************************************************************/
  private GridLayout createRow(final int pRowI, final int pWindowI, final String pLabel, final int pWidth, final boolean pBordered, final boolean pLast,
   final boolean pLastInRow)
   {
    final PaddedLayout menu;
    // Bordered groups get a BorderedView so callers can later drop single edges; both view types
    // accept relative padding.
    if (pBordered)
     {
      menu = new BorderedView(getContext());
     }
    else
     {
      menu = new PaddedLayout(getContext());
     }
    
    if (pLabel != null)
     {
      final String label = Messages.getMessage(pLabel);
      final CapsTextView labelView = new CapsTextView(getContext());
      // A message that resolves to an empty string leaves the label view with null text rather
      // than an empty string.
      labelView.setText((label.length() > 0) ? label : null);
      // The label takes row 0 across pWidth columns and stretches to fill them horizontally.
      final GridLayout.LayoutParams labelParams = new GridLayout.LayoutParams(GridLayout.spec(0, 1), GridLayout.spec(0, pWidth));
      labelParams.setGravity(Gravity.FILL_HORIZONTAL);
      menu.addView(labelView, labelParams);
     }
    
    // The padding depends on the cell's row, window and last flags, the same inputs computeSize
    // passes for that cell.
    menu.setRelPadding(computeRelPadding(pRowI, pWindowI, pLast, pLastInRow));
    
    return menu;
   }

  /*****************************************************************************************************/
  private GridLayout buildCell(final int pRowI, final int pWindowI, final ButtonGroup pCurrentGroup, final int pTotalColumns, final boolean pLast,
   final boolean pLastInRow)
   {    
    // The group's isCompact value serves as the label. A non-null value gives the cell a label
    // row, which is why button rows are shifted below.
    final GridLayout menu = createRow(pRowI, pWindowI, pCurrentGroup.isCompact(), pCurrentGroup.getColumns(), pCurrentGroup.isBordered(), pLast, pLastInRow);
    
    for (int actualI = 0; actualI < pCurrentGroup.getButtons().length; actualI++)
     {
      final ButtonSpec currentButton = pCurrentGroup.getButtons()[actualI];
      int actualRow = currentButton.getRow();
      // A labelled group reserves its first row for the label.
      if (pCurrentGroup.isCompact() != null)
       {
        actualRow++;
       }
      // A spec without a code becomes a spacer. The group's spaced flag sets the main styling for
      // spacers and buttons alike.
      if (currentButton.getCode() == null)
       {
        addSpacer(menu, currentButton.getColumn(), actualRow, pCurrentGroup.isSpaced(), currentButton.getWeight(), currentButton.getSpan());
       }
      else
       {
        // pTotalColumns is passed on so the button can record its keypad-wide column.
        addButton(menu, currentButton.getColumn(), pTotalColumns, actualRow, pCurrentGroup.isSpaced(), currentButton.getCode(), currentButton.getWeight(),
         currentButton.getSpan());
       }
     }    
    
    return menu;
   }
  
  /*****************************************************************************************************/
  private ViewGroup buildLayout(final Radix pMode)
   {
    // Here decimal depends only on the base. buildKeypad and computeRelPadding use isDecimalMode
    // instead, which also requires the result flag.
    final boolean decimal = pMode == Radix.DEC;
    final GridLayout menuLayout = buildMenuSection();
    final GridLayout charLayout = buildCharSection();
    final GridLayout editLayout = buildEditSection(decimal);
    final ButtonGroup[] menuGroups = getBasicGroups();
    // Both branches pick the first basic group. The cast to BorderedView holds only for bordered
    // groups, since createRow builds a BorderedView just for those.
    GridLayout menuButtons = buildCell(0, -1, decimal ? menuGroups[0] : menuGroups[0], 0, false, true);
    ((BorderedView)menuButtons).setOmitRightBorder(true);

    final LinearLayout layout = new LinearLayout(getContext());
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
    
    final LinearLayout frameButtons = new LinearLayout(getContext());
    // The three top sections sit side by side, because a new LinearLayout is horizontal by
    // default.
    frameButtons.addView(menuLayout);
    frameButtons.addView(charLayout);
    frameButtons.addView(editLayout);
    
    layout.addView(frameButtons);
    
    int shiftedColumns = 0;
    PaddedLayout menus = new PaddedLayout(getContext());
    // Each menu cell goes into its own column of the PaddedLayout grid and fills its slot through
    // spanParams.
    menus.addView(menuButtons, spanParams(0));
    // shiftedColumns counts the columns placed so far, so the buttons in each following cell get
    // keypad-wide column indices.
    shiftedColumns += menuGroups[0].getColumns();

    if (decimal)
     {
      // Decimal mode uses the second and third basic groups. The middle cell drops both side
      // borders so the three cells join into one bordered strip.
      final GridLayout functionButtons = buildCell(1, -1, menuGroups[1], shiftedColumns, false, true);
      ((BorderedView)functionButtons).setOmitLeftBorder(true);
      ((BorderedView)functionButtons).setOmitRightBorder(true);
      menus.addView(functionButtons, spanParams(1));
      final GridLayout metaButtons = buildCell(2, -1, menuGroups[2], shiftedColumns + menuGroups[1].getColumns(), true, true);
      ((BorderedView)metaButtons).setOmitLeftBorder(true);
      menus.addView(metaButtons, spanParams(2));
     }
    else
     {
      // Other bases use BASE_FUNCTIONS and the second initial group instead, so the meta cell's
      // offset adds BASE_FUNCTIONS' own column count.
      final GridLayout functionButtons = buildCell(1, -1, BASE_FUNCTIONS, shiftedColumns, false, true);
      ((BorderedView)functionButtons).setOmitLeftBorder(true);
      ((BorderedView)functionButtons).setOmitRightBorder(true);
      menus.addView(functionButtons, spanParams(1));
      final GridLayout metaButtons = buildCell(2, -1, getInitialGroups()[1], shiftedColumns + BASE_FUNCTIONS.getColumns(), true, true);
      ((BorderedView)metaButtons).setOmitLeftBorder(true);
      menus.addView(metaButtons, spanParams(2));
     }
    
    layout.addView(menus);
    
    // The keypad below shows the scientific groups in DEC and the logical groups otherwise.
    layout.addView(buildKeypad(decimal ? getScientificGroups() : getLogicalGroups()));
    
    return layout;
   }
  
  /*****************************************************************************************************/
  private GridLayout buildMenuSection()
   {
    final GridLayout menuLayout = createRow(0, -1, null, 1, false, false, true);
    // The menu button is kept in the inherited menuButton field; the two spacers after it weigh
    // 0.5 and 1.0, and the second spans two columns.
    menuButton = addButton(menuLayout, 0, 0, 0, false, CalculatorButton.MENU, 1.5f, 1);
    addSpacer(menuLayout, 1, 0, false, 0.5f, 1);
    addSpacer(menuLayout, 2, 0, false, 1.0f, 2);
    return menuLayout;
   }

  /*****************************************************************************************************/
  private GridLayout buildCharSection()
   {
    final GridLayout charLayout = createRow(1, -1, null, 1, false, false, true);
    // The total-column offsets give CHAR_LEFT a recorded column of 0+5 = 5 and CHAR_RIGHT 2+7 = 9,
    // with a zero-weight spacer between them.
    addButton(charLayout, 0, 5, 0, false, CalculatorButton.CHAR_LEFT, 1.5f, 1);
    addSpacer(charLayout, 1, 0, false, 0.0f, 1);
    addButton(charLayout, 2, 7, 0, false, CalculatorButton.CHAR_RIGHT, 1.5f, 1);
    return charLayout;
   }

  /*****************************************************************************************************/
  private GridLayout buildEditSection(final boolean pEnhancedEdit)
   {
    final GridLayout editLayout = createRow(2, -1, null, 2, false, false, true);
    // Only the enhanced edit row shows the change-expression button; otherwise a spacer of the
    // same weight holds column 0.
    if (pEnhancedEdit)
     {
      addButton(editLayout, 0, 0, 0, false, CalculatorButton.CHANGE_EXPR, 1.0f, 1);
     }
    else
     {
      addSpacer(editLayout, 0, 0, false, 1.0f, 1);
     }
    addSpacer(editLayout, 1, 0, false, 1.0f, 2);
    addSpacer(editLayout, 2, 0, false, 0.5f, 2);
    // An offset of -1 records BACKSPACE at column 4-1 = 3 and CLEAR at 6-1 = 5.
    addButton(editLayout, 4, -1, 0, false, CalculatorButton.BACKSPACE, 1.5f, 1);
    addSpacer(editLayout, 5, 0, false, 0.0f, 1);
    addButton(editLayout, 6, -1, 0, false, CalculatorButton.CLEAR, 1.5f, 1);
    return editLayout;
   }

  /*****************************************************************************************************/
  private GridLayout.LayoutParams spanParams(final int pI)
   {
    // Row 0 and column pI, both with FILL alignment, so each menu cell stretches across its slot.
    return new GridLayout.LayoutParams(GridLayout.spec(0, GridLayout.FILL), GridLayout.spec(pI, GridLayout.FILL));
   }
  
  /*****************************************************************************************************/
  private ViewGroup buildKeypad(final ButtonGroup[][] pRowGroups)
   {
    // numLayout keeps the default horizontal orientation, so each entry of pRowGroups becomes a
    // vertical column of groups placed side by side.
    final LinearLayout numLayout = new LinearLayout(getContext());
    int totalColumns = 0;
    final boolean decimal = isDecimalMode();
    // In decimal mode the first two columns are gathered into row01 so the complex group can sit
    // beneath both of them.
    final LinearLayout row01 = decimal ? new LinearLayout(getContext()) : null;
    for (int rowI = 0; rowI < pRowGroups.length; rowI++)
     {
      final LinearLayout numRow = new LinearLayout(getContext());
      numRow.setOrientation(LinearLayout.VERTICAL);
      for (int windowI = 0; windowI < pRowGroups[rowI].length; windowI++)
       {
        final ButtonGroup currentGroup = pRowGroups[rowI][windowI];
        // In decimal mode, groups in the first two columns are never last in row. Each keeps its
        // row-specific bottom padding because the complex group follows below.
        final boolean lastInRow = (decimal && ((rowI == 0) || (rowI == 1))) ? false : windowI == pRowGroups[rowI].length - 1;
        // pLast marks cells of the final column, which keep the narrower right padding.
        final GridLayout menu = buildCell(rowI, windowI, currentGroup, totalColumns, rowI == pRowGroups.length - 1, lastInRow);
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (currentGroup.isBordered())
         {
          // Stacked bordered groups share one edge: a group below a bordered one drops its top
          // border, and a group above a bordered one drops its bottom border.
          if ((windowI > 0) && pRowGroups[rowI][windowI - 1].isBordered())
           {
            ((BorderedView)menu).setOmitTopBorder(true);
           }
          
          if ((windowI < pRowGroups[rowI].length - 1) && pRowGroups[rowI][windowI + 1].isBordered())
           {
            ((BorderedView)menu).setOmitBottomBorder(true);
           }
          
          // Bordered groups without spacing stretch to the column's width instead of wrapping
          // their content.
          if (!currentGroup.isSpaced())
           {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
           }
         }
        numRow.addView(menu, params);
       }
      if (decimal && ((rowI == 0) || (rowI == 1)))
       {
        row01.addView(numRow);
        // layer01 is created and placed on the first pass. Row 1's column is appended to row01 on
        // the next pass, so it appears inside layer01, which is already placed.
        if (rowI == 0)
         {
          final LinearLayout layer01 = new LinearLayout(getContext());
          layer01.setOrientation(LinearLayout.VERTICAL);
          layer01.addView(row01);
          // The complex group gets the window index just past column 0's groups, so it receives
          // keypad padding. It is marked last in row so its bottom stays 5, and it spans the full
          // width of both columns.
          final GridLayout menu = buildCell(rowI, pRowGroups[rowI].length, getComplexGroup(), totalColumns, rowI == pRowGroups.length - 1, true);
          layer01.addView(menu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          numLayout.addView(layer01);
         }
       }
      else
       {
        numLayout.addView(numRow);
       }
      // The offset grows by the first group's column count in each column; for example, groups of
      // 4 and then 5 columns give offsets 0, 4 and 9.
      totalColumns += pRowGroups[rowI][0].getColumns();
     }
    return numLayout;
   }

  /*****************************************************************************************************/
  @Override
  public void refreshLayout()
   {
    final SkinRenderer theme = CalcUtils.getDefaultTheme();
    // Top padding is the theme's CALCULATOR_BORDER scaled by the vertical ratio and truncated; for
    // example, 10 at a ratio of 1.5 gives 15.
    final int topMargin = theme.getInt("CALCULATOR_BORDER");
   
    setPadding(0, (int)(topMargin * CalcUtils.getRatioY()), 0, 0);
   }
 
  /*****************************************************************************************************/
  public void rebuild()
   {
    setOrientation(LinearLayout.VERTICAL);
    // Appends a fresh layout without removing existing children.
    addView(buildLayout(Calculator.getInstance().currentBase()));
   }
  
  /*****************************************************************************************************/
  @Override
  public void onAttachedToWindow()
   {
    super.onAttachedToWindow();
    // Building only when the view is empty keeps a detached and reattached view from getting a
    // second copy of the keypad.
    if (getChildCount() == 0)
     {
      rebuild();
     }
  }
  
  /*****************************************************************************************************/
  private static Point computeSize(final int pRowI, final int pWindowI, final int pColumns, final int pRows, final boolean pSpaced, final boolean pCompact,
   final boolean pLast, final boolean pLastInRow)
   {
    final SkinRenderer theme= CalcUtils.getDefaultTheme();
    // Labelled groups add the theme's measured display height for their label row.
    final int displayHeight = (pCompact ? ((int)theme.measure(null, true).y) : 0);
    final int xSize;
    final int xGap;
    final int ySize;
    final int yGap;
    // Spaced groups use the MAIN sizes and all others use the EXT sizes, each read for the
    // EXPANDED screen layout.
    if (pSpaced)
     {
      xSize = theme.getIntegerForType("MAIN_BUTTON_WIDTH", ScreenLayout.EXPANDED);
      xGap = theme.getIntegerForType("MAIN_GAP_X_SIZE", ScreenLayout.EXPANDED);
      ySize = theme.getIntegerForType("MAIN_BUTTON_HEIGHT", ScreenLayout.EXPANDED);
      yGap = theme.getIntegerForType("MAIN_GAP_Y_SIZE", ScreenLayout.EXPANDED);
     }
    else
     {
      xSize = theme.getIntegerForType("EXT_BUTTON_WIDTH", ScreenLayout.EXPANDED);
      xGap = theme.getIntegerForType("EXT_GAP_X_SIZE", ScreenLayout.EXPANDED);
      ySize = theme.getIntegerForType("EXT_BUTTON_HEIGHT", ScreenLayout.EXPANDED);
      yGap = theme.getIntegerForType("EXT_GAP_Y_SIZE", ScreenLayout.EXPANDED);
     }
    
    final Rect pad = computeRelPadding(pRowI, pWindowI, pLast, pLastInRow);
    
    // Each column and row costs one button plus one gap. For example, 4 columns of width 60 and
    // gap 4 with padding 5 and 12 give 5 + 64*4 + 12 = 273.
    return new Point(pad.left + (xSize + xGap) * pColumns + pad.right, pad.top + displayHeight + (ySize + yGap) * pRows + pad.bottom);
   }
  
  /*****************************************************************************************************/
  @Override
  public Point computeSize()
   {
    final Point size = new Point();
    size.x = 0;
    // Height starts with two zero-column, one-row strips of EXT size, top 4 and bottom 5; the
    // second strip also includes the display height.
    size.y = computeSize(0, -1, 0, 1, false, false, false, true).y;
    size.y += computeSize(0, -1, 0, 1, false, true, false, true).y;
    int width = 0;
    int totalHeight = 0;
    // Measurement uses the scientific groups whatever the current base is.
    final ButtonGroup[][] rowGroups = getScientificGroups();
    final boolean decimal = isDecimalMode();
    int extra = 0;
    if (decimal)
     {
      final ButtonGroup complex = getComplexGroup();
      // In decimal mode the complex group is measured with the same arguments buildKeypad gives
      // it; otherwise extra stays 0.
      extra = computeSize(0, rowGroups[0].length, complex.getColumns(), complex.getRows(), complex.isSpaced(), complex.isCompact() != null, false, true).y;
     }
    for (int rowI = 0; rowI < rowGroups.length; rowI++)
     {
      final ButtonGroup[] rowGroup = rowGroups[rowI];
      int height = 0;
      int lineWidth = 0;
      for (int windowI = 0; windowI < rowGroup.length; windowI++)
       {
        final ButtonGroup currentGroup = rowGroup[windowI];
        // Uses the same last-in-row rule as buildKeypad, so measured padding matches built
        // padding.
        final boolean lastInRow = (decimal && ((rowI == 0) || (rowI == 1))) ? false : windowI == rowGroup.length - 1;
        final Point partialSize = computeSize(rowI, windowI, currentGroup.getColumns(), currentGroup.getRows(), currentGroup.isSpaced(),
         currentGroup.isCompact() != null, rowI == rowGroups.length - 1, lastInRow);
        // Each entry of rowGroups is a vertical column: its width is its widest group, and its
        // height is the sum of its groups.
        lineWidth = Math.max(lineWidth, partialSize.x);
        height += partialSize.y;
       }
      // For example, columns of heights 300 and 280 each gain 40 of extra, giving 340 and 320.
      if ((rowI == 0) || (rowI == 1))  // Rows 0 and 1 also carry the height of the complex group.
       {
        height += extra;
       }
      width += lineWidth;
      // Column widths add up to the total width, while the total height is the tallest column.
      totalHeight = Math.max(totalHeight, height);
     }
    size.x = Math.max(size.x, width);
    // The tallest column is added to the two starting strips to give the final height.
    size.y += totalHeight;
    return size;
  }
 }
