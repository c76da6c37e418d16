package kk.securenote.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The ruled-paper editor: an EditText that draws a rule under every line of text and on down
 * to the bottom of the view.
 */
public class LinedEditText extends EditText {

	private final Paint paint = new Paint();

	public LinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0x600000FF);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int lineHeight = getLineHeight();
		// The first rule sits under the first line's baseline; the rest follow one line height
		// apart, past the last line of text to the bottom of the visible area.
		int bottom = Math.max(getLineCount() * lineHeight, getScrollY() + getHeight());
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		for (int y = getLineBounds(0, null) + 2; y < bottom; y += lineHeight) {
			canvas.drawLine(left, y, right, y, paint);
		}
		super.onDraw(canvas);
	}
}
