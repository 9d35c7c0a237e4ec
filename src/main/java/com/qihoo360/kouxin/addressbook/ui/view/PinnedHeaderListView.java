/*
 * Extends ListView with a header view that is drawn over the rows and kept at the top edge. The
 * adapter must also implement HeaderPositionCallback. For each position, that callback chooses
 * whether the header is hidden, pinned or being pushed out, and binds its content and alpha. The
 * header is measured in onMeasure and placed in onLayout, then positioned by
 * configurePinnedHeader. dispatchDraw paints it after the rows, so it overlays them.
 */
package com.qihoo360.kouxin.addressbook.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import unnamed.HeaderPositionCallback;

public class PinnedHeaderListView extends ListView {

	private HeaderPositionCallback adapter;
	private View pinnedHeaderView;
	private int pinnedHeaderWidth;
	private int pinnedHeaderHeight;
	private boolean pinnedHeaderVisible;

	/**
	 * Once a header view exists, an adapter must already be set, because it is queried here
	 * without a null check.
	 */
	public void configurePinnedHeader(int position) {

		if (pinnedHeaderView == null)
			return;

		switch (adapter.getHeaderPosition(position)) {
		case 0: {
			pinnedHeaderVisible = false;
			break;
		}

		case 1: {
			int alpha = 255;
			int top = 0;
			adapter.bindHeader(pinnedHeaderView, position, alpha);
			if (pinnedHeaderView.getTop() != top)
				pinnedHeaderView.layout(0, top, pinnedHeaderWidth, top + pinnedHeaderHeight);
			pinnedHeaderVisible = true;
			break;
		}

		// Pushes the header up as the first row scrolls out. With a header height of 40 and the
		// row's bottom at 30, top becomes -10 and alpha becomes 255*30/40 = 191. Once the bottom
		// reaches the header height, the header sits at 0, fully opaque. With no visible child,
		// the previous visibility is kept.
		case 2: {
			View firstView = getChildAt(0);
			if (firstView != null) { 
				int bottom = firstView.getBottom();
				int itemHeight = firstView.getHeight();
				int headerHeight = pinnedHeaderView.getHeight();
				int top;
				int alpha;
				if (bottom < headerHeight) {
					top = (bottom - headerHeight);
					alpha = 255 * (top + headerHeight) / headerHeight;
				} else {
					top = 0;
					alpha = 255;
				}

				adapter.bindHeader(pinnedHeaderView, position, alpha);
				if (pinnedHeaderView.getTop() != top)
					pinnedHeaderView.layout(0, top, pinnedHeaderWidth, top + pinnedHeaderHeight);
				pinnedHeaderVisible = true;
			}
			break;
		}
		}

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedHeaderVisible) {
			drawChild(canvas, pinnedHeaderView, getDrawingTime());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pinnedHeaderView != null) {
			pinnedHeaderView.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
			configurePinnedHeader(getFirstVisiblePosition());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (pinnedHeaderView != null) {
			measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
			pinnedHeaderWidth = pinnedHeaderView.getMeasuredWidth();
			pinnedHeaderHeight = pinnedHeaderView.getMeasuredHeight();
		}
	}

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

		// The cast throws for any non-null adapter that does not implement HeaderPositionCallback.
		this.adapter = (HeaderPositionCallback) adapter;
	}

	public void setPinnedHeaderView(View view) {
		pinnedHeaderView = view;

		// Fading edges are turned off whenever a header is set. requestLayout makes measure and
		// layout run again, which sizes and places the new header.
		if (pinnedHeaderView != null) 
			setFadingEdgeLength(0);

		requestLayout();
	}
	}
