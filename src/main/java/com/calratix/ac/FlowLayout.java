/*
 * Places child views left to right and starts a new row when the next one would pass the right
 * padding. onMeasure and onLayout both run placeChildren. The measure pass measures each child and
 * returns the total height. The layout pass places children using the sizes from that earlier
 * pass, so it depends on onMeasure having run first. Each child's layout params are cast to
 * FlowLayout.LayoutParams to read its margins.
 */
package com.calratix.ac;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 자식 뷰를 왼쪽부터 차례로 놓고, 줄이 차면 다음 줄로 넘기는 레이아웃 (어순 테스트의 단어 버튼).
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an UNSPECIFIED width there is no limit, so MAX_VALUE keeps every child in one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
		int height = placeChildren(maxWidth, widthMeasureSpec, heightMeasureSpec, false);
		// When the width is unbounded, the wanted width is 0. Otherwise it is the full available
		// width, not the widest row.
		setMeasuredDimension(resolveSize(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The spec arguments are unused here because children are not measured again during
		// layout.
		placeChildren(r - l, 0, 0, true);
	}

	/**
	 * 자식 뷰의 자리를 계산(layout이면 배치)하고 전체 높이를 돌려준다.
	 */
	private int placeChildren(int maxWidth, int widthMeasureSpec, int heightMeasureSpec, boolean layout) {
		int right = maxWidth - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) continue;
			if (!layout) measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
			// Wraps only when the row already has a child. A child wider than the row then gets a
			// row to itself instead of leaving empty rows. Example: width 300 with 10 padding on
			// each side gives right = 290; at x = 200, a 100-wide child makes 300 > 290 and moves
			// down.
			if (x + w > right && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			if (layout) {
				int left = x + lp.leftMargin;
				int top = y + lp.topMargin;
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
			x += w;
			// Children are top-aligned, and the row height is the tallest child plus its vertical
			// margins.
			rowHeight = Math.max(rowHeight, lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin);
		}
		// With no visible children, this is just the top plus bottom padding.
		return y + rowHeight + getPaddingBottom();
	}

	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
