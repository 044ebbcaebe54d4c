/*
 * Draws a tutorial overlay that shades the whole view except two holes, the result line and the
 * change-expression button. It then writes two message paragraphs below the button and, when there
 * is room, a double-headed arrow between the two. onDraw computes the result rectangle and stores
 * it in resultRect, which adjustBounds later reads to place the overlay's bounds in landscape.
 * Positions are converted to root coordinates with toRootOffset, so both holes share one frame.
 */
package android_os;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.Button;

import cz.syredex.view.CalculatorView;

public class ResultCoachMark extends TutorialOverlay {
	/**
	 * Set on each onDraw; null until the first draw.
	 */
	private RectF resultRect;

	public ResultCoachMark(Context context) {
		super(context);
	}

	public static String getMarkId() {
		return "CHANGE_EXPR";
	}

	/**
	 * With reset-on-enter in portrait or pocket mode and no rich text, the bounds move left by the
	 * display panel's width. Without reset-on-enter in landscape, the bounds move so their top
	 * sits 25dp below resultRect and their height is kept: top 100, bottom 160 and dy 300 give top
	 * 300, bottom 360. That branch reads resultRect, so it needs onDraw to have run first.
	 */
	@Override protected RectF adjustBounds(RectF bounds) {
		Settings settings = Settings.getInstance();
		ScreenLayout displayMode = settings.getDisplayMode();
		if (settings.isResetOnEnter()) {
			if ((displayMode == ScreenLayout.PORTRAIT || displayMode == ScreenLayout.POCKET) && !settings.isRichText()) {
				float widthOfPanel = -CalcUtils.getCalculatorView().getDisplayPanel().getWidth();
				bounds.left += widthOfPanel;
				bounds.right += widthOfPanel;
			}
		} else if (displayMode == ScreenLayout.LANDSCAPE) {
			float dy = resultRect.bottom + CalcUtils.dpToPx(25.0f);
			bounds.bottom += dy - bounds.top;
			bounds.top = dy;
		}
		return bounds;
	}

	@Override public void onDraw(Canvas canvas) {
		Paint shadePaint = createPaint();
		CalculatorView view = CalcUtils.getCalculatorView();
		ResultView displayView = view.getDisplayPanel().getResultLine();
		Settings settings = Settings.getInstance();
		ScreenLayout displayMode = settings.getDisplayMode();
		float gName2 = CalcUtils.dpToPx(2.0f);
		// The result hole is widened by 2dp on the left and top and reaches 4dp past the right and
		// bottom edges of the result line.
		PointF resultOrigin = toRootOffset(new PointF(0.0f, 0.0f), displayView);
		resultRect = new RectF(resultOrigin.x - gName2, resultOrigin.y - gName2, resultOrigin.x + displayView.getWidth() + 2.0f
			* gName2, resultOrigin.y + displayView.getHeight() + 2.0f * gName2);
		Button changeExpr = view.getButtonPanel().getChangeExprButton();
		PointF rootOffset = toRootOffset(new PointF(0.0f, 0.0f), changeExpr);
		RectF exprRect = new RectF(rootOffset.x, rootOffset.y, rootOffset.x + changeExpr.getWidth(), rootOffset.y
			+ changeExpr.getHeight());
		// Seven bands cover everything outside the two holes, going top to bottom. This branch
		// treats the button as lying above the result line, and the other branch the reverse.
		if (((displayMode == ScreenLayout.PORTRAIT) || (displayMode == ScreenLayout.POCKET)) && settings.isResetOnEnter()) {
			canvas.drawRect(0.0f, 0.0f, getWidth(), exprRect.top, shadePaint);
			canvas.drawRect(0.0f, exprRect.top, exprRect.left, exprRect.bottom, shadePaint);
			canvas.drawRect(exprRect.right, exprRect.top, getWidth(), exprRect.bottom, shadePaint);
			canvas.drawRect(0.0f, exprRect.bottom, getWidth(), resultRect.top, shadePaint);
			canvas.drawRect(0.0f, resultRect.top, resultRect.left, resultRect.bottom, shadePaint);
			canvas.drawRect(resultRect.right, resultRect.top, getWidth(), resultRect.bottom, shadePaint);
			canvas.drawRect(0.0f, resultRect.bottom, getWidth(), getHeight(), shadePaint);
		} else {
			canvas.drawRect(0.0f, 0.0f, getWidth(), resultRect.top, shadePaint);
			canvas.drawRect(0.0f, resultRect.top, resultRect.left, resultRect.bottom, shadePaint);
			canvas.drawRect(resultRect.right, resultRect.top, getWidth(), resultRect.bottom, shadePaint);
			canvas.drawRect(0.0f, resultRect.bottom, getWidth(), exprRect.top, shadePaint);
			canvas.drawRect(0.0f, exprRect.top, exprRect.left, exprRect.bottom, shadePaint);
			canvas.drawRect(exprRect.right, exprRect.top, getWidth(), exprRect.bottom, shadePaint);
			canvas.drawRect(0.0f, exprRect.bottom, getWidth(), getHeight(), shadePaint);
		}
		int textSize = CalcUtils.getThemeTextSizePx(android.R.attr.textAppearanceMedium);
		float gName = CalcUtils.dpToPx(25.0f);
		// Both paragraphs start 25dp from the left and wrap at the view width minus 25dp on each
		// side. The first begins 25dp below the button, and the second starts 12.5dp under the
		// first's content.
		float measuredWidth = gName;
		String paragraphText = Messages.getMessage("coachMark.changeExpr.par", new Object[0]);
		float measureHeight = exprRect.bottom + gName;
		TextLayout richText = new TextLayout(paragraphText, "sans-serif", "sans-serif", "sans-serif", textSize, -1, null, 0);
		richText.setMaxWidth((int) (getWidth() - 2.0f * gName));
		richText.measure();
		richText.draw(canvas, measuredWidth, measureHeight);
		measureHeight = measureHeight + richText.getContentHeight() + gName / 2.0f;
		paragraphText = Messages.getMessage("coachMark.changeExpr.par2", new Object[0]);
		richText = new TextLayout(paragraphText, "sans-serif", "sans-serif", "sans-serif", textSize, -1, null, 0);
		richText.setMaxWidth((int) (getWidth() - 2.0f * gName));
		richText.measure();
		richText.draw(canvas, measuredWidth, measureHeight);
		shadePaint.setStrokeCap(Paint.Cap.ROUND);
		float strokeWidth = CalcUtils.dpToPx(3.0f);
		float arrowValue = CalcUtils.dpToPx(8.0f);
		shadePaint.setStrokeWidth(strokeWidth);
		// -1 is opaque white as an ARGB int; the arrow is drawn with 3dp round-capped strokes and
		// 8dp head strokes.
		shadePaint.setColor(-1);
		shadePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		float arrowOrigin = exprRect.left;
		float arrowPosX = arrowOrigin + changeExpr.getWidth() / 2;
		// The arrow runs at the button's horizontal centre, from 12.5dp below the result line to
		// 12.5dp above the button.
		float arrowPosY = resultOrigin.y + displayView.getHeight() + gName / 2.0f;
		float resultBound = exprRect.top - gName / 2.0f;
		// double-headed arrow between the result line and the button, drawn only if there is room
		if (arrowPosY < resultBound - 2.0f * arrowValue) {
			canvas.drawLine(arrowPosX, arrowPosY, arrowPosX, resultBound, shadePaint);
			canvas.drawLine(arrowPosX, arrowPosY, arrowPosX - arrowValue, arrowPosY + arrowValue, shadePaint);
			canvas.drawLine(arrowPosX, arrowPosY, arrowPosX + arrowValue, arrowPosY + arrowValue, shadePaint);
			canvas.drawLine(arrowPosX, resultBound, arrowPosX - arrowValue, resultBound - arrowValue, shadePaint);
			canvas.drawLine(arrowPosX, resultBound, arrowPosX + arrowValue, resultBound - arrowValue, shadePaint);
		}
		// The base class draws last, on top of the shading and text.
		super.onDraw(canvas);
	}
}
