/*
 * A View that draws one shared drawable once per page, in a row, and marks the current page's copy
 * as selected. Setters that change the size request layout, while setSelection only redraws.
 * Measuring and drawing both use the drawable's intrinsic size and the interval, so the drawn row
 * matches the measured size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 分页指示器：每页画一个指示图，当前页的处于选中状态
 */
public class PageIndicator extends View {

	private static final int[] STATE_SELECTED = new int[] { android.R.attr.state_selected };

	/**
	 * An empty state set draws a dot in its unselected look.
	 */
	private static final int[] STATE_NORMAL = new int[0];

	private Drawable indicatorDrawable;

	/** 指示图之间的间隔 */
	private int interval;

	private int count;

	private int selection;

	public PageIndicator(Context context) {
		super(context);
	}

	public void setIndicatorDrawable(Drawable drawable) {
		indicatorDrawable = drawable;
		requestLayout();
	}

	public void setInterval(int interval) {
		this.interval = interval;
		requestLayout();
	}

	public void setCount(int count) {
		this.count = count;
		requestLayout();
		invalidate();
	}

	public void setSelection(int selection) {
		this.selection = selection;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0, height = 0;
		if (indicatorDrawable != null && count > 0) {
			// Width is every dot plus the gaps between them. For example, 3 dots 10 px wide with
			// an interval of 4 give 3*10 + 2*4 = 38.
			width = count * indicatorDrawable.getIntrinsicWidth() + (count - 1) * interval;
			height = indicatorDrawable.getIntrinsicHeight();
		}
		// resolveSize lets an exact or at-most constraint from the parent override the wanted
		// size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (indicatorDrawable == null) {
			return;
		}
		int w = indicatorDrawable.getIntrinsicWidth();
		int h = indicatorDrawable.getIntrinsicHeight();
		// A selection outside 0..count-1 leaves every dot unselected.
		for (int i = 0; i < count; i++) {
			int left = i * (w + interval);
			// The same drawable is reused for every dot, so its state and bounds must be set again
			// before each draw.
			indicatorDrawable.setState(i == selection ? STATE_SELECTED : STATE_NORMAL);
			indicatorDrawable.setBounds(left, 0, left + w, h);
			indicatorDrawable.draw(canvas);
		}
	}
}
