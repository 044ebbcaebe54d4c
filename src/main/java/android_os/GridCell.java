package android_os;

import android.content.Context;
import android.widget.Button;

/*
 * Grid system:
 * 
 * A window can be assigned to a cell in a grid of a particular span.
 * Built inside this grid are cells uniquely identified by a row and column number.
 * To align several cells evenly in a grid layout with inner gaps you specify row 
 * and column numbers and a total column or row size.
 * 
 * For fractions spans the cells are bend to preserve fill properties inside the grid.
 * 
 */

// grid cell
public class GridCell extends Button {
	
	// displays in main or extended layout
	private boolean main;
	
	// button width ratio override
	private float widthRatio;
	
	// button spans a variable number of columns
	private int span;
	
	// column number
	private int column;
	
	// override for total columns
	private int totalColumnOverride;
	
	// row number
	private int row;
	
	// constructor
	public GridCell(Context context)
	{
		// super class initialization
		super(context);
		
		// init
		initDefaults();
	}
	
	// initialization of default values
	private void initDefaults()
	{
		// disable focus crap
		setFocusable(false);
		// Cells neither take focus nor handle clicks. CalcButton turns clicking back on.
		setFocusableInTouchMode(false);
		setClickable(false);
		setBackgroundDrawable(null);
		
		// default width ratio
		widthRatio = 1f;
		
		// default span
		span = 1;
		
		// default total colum override
		totalColumnOverride = -1;
	}
	
	// get main state
	public boolean isMainButton()
	{
		// field
		return main;
	}
	
	// set main state
	public void setMain(boolean main)
	{
		// set field
		this.main = main;
	}
	
	// get width ratio
	public float getWidthRatio()
	{
		// field
		return widthRatio;
	}
	
	// set width ratio
	public void setWidthRatio(float widthRatio)
	{
		// field
		this.widthRatio = widthRatio;
	}
	
	// get span
	public int getSpan()
	{
		// field
		return span;
	}
	
	// set span
	public void setSpan(int span)
	{
		// field
		this.span = span;
	}
	
	// get column
	public int getColumn()
	{
		// field
		return column;
	}
	
	// set column
	public void setColumn(int column)
	{
		// field
		this.column = column;
	}
	
	// get total columns
	public int getTotalColumn()
	{
		// get override
		return (totalColumnOverride == -1) ? this.column : this.totalColumnOverride;
	}
	
	// set total columns
	public void setTotalColumn(int totalColumnOverride)
	{
		// field
		this.totalColumnOverride = totalColumnOverride;
	}
	
	// get row
	public int getRow()
	{
		// field
		return row;
	}
	
	// set row
	public void setRow(int row)
	{
		// field
		this.row = row;
	}
	
	// get start of interior draw rectangle
	public int getInteriorLeft()
	{
		// test
		return getPaddingLeft();
	}
	
	// get top of interior draw rectangle
	public int getInteriorTop()
	{
		// test
		return getPaddingTop();
	}
	
	// get end of interior draw rectangle
	public int getInteriorRight()
	{
		// test
		return getWidth() - getPaddingRight();
	}
	
	// get bottom of interior draw rectangle
	public int getInteriorBottom()
	{
		// test
		return getHeight() - getPaddingBottom();
	}
	
	// measure grid size
	public void onMeasure(int mSpc, int hSpc)
	{
		// get default style
		SkinRenderer theme = CalcUtils.getDefaultTheme();
		
		// get current layout
		Settings settings = Settings.getInstance();
		// Every size depends on the display mode and on whether the cell is in the main or the
		// extended layout.
		ScreenLayout orientation = settings.getDisplayMode();
		
		// get default width
		float baseWidth = theme.getIntegerForType(main ? "MAIN_BUTTON_WIDTH" : "EXT_BUTTON_WIDTH", orientation);
		float width = baseWidth * this.widthRatio;
		
		// get default height
		float height = theme.getIntegerForType(main ? "MAIN_BUTTON_HEIGHT" : "EXT_BUTTON_HEIGHT", orientation);
		
		// gaps and margins between buttons
		int xGap = theme.getIntegerForType(main ? "MAIN_GAP_X_SIZE" : "EXT_GAP_X_SIZE", orientation);
		int yGap = theme.getIntegerForType(main ? "MAIN_GAP_Y_SIZE" : "EXT_GAP_Y_SIZE", orientation);
		
		// screen scale factors
		float ratioX = CalcUtils.getRatioX();
		float ratioY = CalcUtils.getRatioY();
		
		// scale gaps
		float xGapInMillis = xGap * ratioX;
		
		// scale gaps
		float yGapInMillis = yGap * ratioY;
		
		// take rectangles
		float rawWidth = (width * ratioX * span) + (xGapInMillis * span);
		// Each spanned column adds one scaled button width and one scaled gap. Example: width 50,
		// ratioX 1.5, span 2 and gap 4 give 150 + 12 = 162 px.
		float rectangleWidth = (int) rawWidth;
		// The dropped fraction is spread over cells. A cell gets an extra pixel when the running
		// fraction crosses an integer at its index. Example: 0.4 adds pixels at indices 2 and 4,
		// so five cells total 2 extra. Columns use getTotalColumn, which is the column unless
		// overridden.
		float primaryXFract = rawWidth - rectangleWidth;
		
		// add \ remove gaps
		int totalXSize = getTotalColumn();
		
		// leftmost column add width fractional value being skipped
		if ((int) (primaryXFract * totalXSize) < (int) (primaryXFract * (totalXSize + 1)))
			rectangleWidth++;
		
		// allocate gaps and frames vertically
		float rawHeight = (height * ratioY) + yGapInMillis;
		// Height is one button plus one gap with no span, and its fraction is spread by row index.
		float rectangleHeight = (int) rawHeight;
		float primaryYFract = rawHeight - rectangleHeight;
		
		// add layout div extra pixel
		if ((int) (primaryYFract * row) < (int) (primaryYFract * (row + 1)))
			rectangleHeight++;
		
		// set the dimensions
		setMeasuredDimension((int) rectangleWidth, (int) rectangleHeight);
		
		// gap padding on all sides except in portrait and landscape layouts
		if (orientation != ScreenLayout.PORTRAIT && orientation != ScreenLayout.LANDSCAPE)
		{
			// The gap is split into a half and a remainder so odd gaps stay whole: a 5 px gap
			// gives 2 px left and 3 px right. Portrait and landscape put the whole vertical gap at
			// the bottom.
			setPadding((int) (xGapInMillis / 2 ), (int) (yGapInMillis / 2 ),
				(int) (xGapInMillis) - (int) (xGapInMillis / 2),
				(int) (yGapInMillis) - (int) (yGapInMillis / 2));
		}
		else
		{
			// whole vertical gap at the bottom
			setPadding((int) (xGapInMillis / 2 ), 0,
				(int) (xGapInMillis) - (int) (xGapInMillis / 2),
				(int) (yGapInMillis));
		}
	}
}
