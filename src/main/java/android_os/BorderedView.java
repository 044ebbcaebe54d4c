/*
 * A padded layout that keeps four per-side flags saying whether a border is skipped. All painting
 * goes to the default theme's drawSymbol, which receives this view. The constructor clears every
 * flag, so all sides start with borders.
 */
package android_os;

import android.content.Context;
import android.graphics.Canvas;

public class BorderedView extends PaddedLayout {
	private boolean omitBottomBorder;
	private boolean omitLeftBorder;
	private boolean omitRightBorder;
	private boolean omitTopBorder;

	public BorderedView(Context context) {
		super(context);
		setOmitBorders(false, false, false, false);
	}

	private void setOmitBorders(boolean omitLeft, boolean omitTop, boolean omitRight, boolean omitBottom) {
		// setWillNotDraw(false) is needed for onDraw to be called on this layout. The public
		// setters below leave that flag alone and only store a value; they make no redraw request.
		setWillNotDraw(false);
		omitLeftBorder = omitLeft;
		omitTopBorder = omitTop;
		omitRightBorder = omitRight;
		omitBottomBorder = omitBottom;
	}

	public boolean isOmitLeftBorder() {
		return omitLeftBorder;
	}

	public boolean isOmitTopBorder() {
		return omitTopBorder;
	}

	public boolean isOmitRightBorder() {
		return omitRightBorder;
	}

	public boolean isOmitBottomBorder() {
		return omitBottomBorder;
	}

	public void setOmitLeftBorder(boolean omitLeftBorder) {
		this.omitLeftBorder = omitLeftBorder;
	}

	public void setOmitTopBorder(boolean omitTopBorder) {
		this.omitTopBorder = omitTopBorder;
	}

	public void setOmitRightBorder(boolean omitRightBorder) {
		this.omitRightBorder = omitRightBorder;
	}

	public void setOmitBottomBorder(boolean omitBottomBorder) {
		this.omitBottomBorder = omitBottomBorder;
	}

	@Override public void onDraw(Canvas canvas) {
		CalcUtils.getDefaultTheme().drawSymbol(canvas, this);
	}
}
