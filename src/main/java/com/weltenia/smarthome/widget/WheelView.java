/*
 * Vertical wheel picker built on a ScrollView. One LinearLayout holds rows of equal height, with
 * mOffset blank rows above and below the items so that the first and last items can reach the
 * centre. The view is measured to exactly 2*mOffset+1 rows, so scrolling to
 * mSelectedIndex*mItemHeight puts the selected item in the middle row. Lifting a finger starts
 * mSnap, which waits for the scroll to stop and then selects the nearest item. A tap selects
 * through setSeletion, which recolours the rows, scrolls and notifies the listener.
 */
package com.weltenia.smarthome.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直滚动的文字列表，中间一行为选中项；滑动停止后对齐到最近一项，点击某项直接选中
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private final LinearLayout mContainer;
	/**
	 * 40 dp in pixels, used as every row's height; all scroll and index arithmetic depends on it.
	 */
	private final int mItemHeight;
	/**
	 * These are item indexes; the matching row in mContainer is index + mOffset because of the
	 * leading blank rows.
	 */
	private List<String> mItems = new ArrayList<String>();
	/** 选中项上下各显示的行数 */
	private int mOffset = 1;
	private int mSelectedIndex = 0;
	private OnWheelViewListener mListener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		setVerticalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		// A ScrollView takes a single child, so all rows go into mContainer.
		addView(mContainer);
	}

	public void setOffset(int offset) {
		mOffset = offset;
		refreshItems();
	}

	public void setItems(List<String> items) {
		// The list is copied, so later changes to the caller's list do not change the rows.
		mItems = new ArrayList<String>(items);
		refreshItems();
	}

	public void setSeletion(int position) {
		mSelectedIndex = position;
		updateSelection();
		// The index is stored and scrolled to even when it is out of range, but the listener is
		// told only about valid indexes.
		if (mListener != null && position >= 0 && position < mItems.size()) {
			mListener.onSelected(position, mItems.get(position));
		}
	}

	public String getSeletedItem() {
		return mItems.get(mSelectedIndex);
	}

	public int getSeletedIndex() {
		return mSelectedIndex;
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		mListener = listener;
	}

	private void refreshItems() {
		mContainer.removeAllViews();
		// For mOffset 1 and items [A, B, C], the rows become "", A, B, C, "". The blank rows get
		// index -1 and no click handler.
		for (int i = 0; i < mOffset; i++) {
			addRow("", -1);
		}
		for (int i = 0; i < mItems.size(); i++) {
			addRow(mItems.get(i), i);
		}
		for (int i = 0; i < mOffset; i++) {
			addRow("", -1);
		}
		updateSelection();
	}

	private void addRow(String text, final int index) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(18);
		tv.setText(text);
		if (index >= 0) {
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSeletion(index);
				}
			});
		}
		mContainer.addView(tv);
	}

	/** 选中项高亮并滚动到中间 */
	private void updateSelection() {
		// Row i is highlighted when i - mOffset equals the selection; for example, with mOffset 1
		// and selection 0, row 1 is highlighted.
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			((TextView) mContainer.getChildAt(i)).setTextColor(i - mOffset == mSelectedIndex ? Color.parseColor("#1E88E5") : Color.GRAY);
		}
		// The scroll is posted so it runs after pending layout. For example, index 2 with 80 px
		// rows scrolls to 160, which shows rows 2 to 4 with item 2 in the middle.
		post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(0, mSelectedIndex * mItemHeight);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is forced to whole rows; for example, mOffset 1 gives 3 rows, or 120 dp.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		// Any pending snap is removed and posted again 150 ms later, so only the last lift counts
		// and a fling has time to begin before the first check.
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(mSnap);
			postDelayed(mSnap, 150);
		}
		return handled;
	}

	/** 等滚动停下后对齐到最近一项并选中 */
	private final Runnable mSnap = new Runnable() {
		private int lastY = -1;

		@Override
		public void run() {
			int y = getScrollY();
			// Polls every 50 ms until two readings in a row match, which means scrolling has
			// stopped; -1 makes the first run always poll again.
			if (y != lastY) {
				lastY = y;
				postDelayed(this, 50);
				return;
			}
			lastY = -1;
			// Rounds to the nearest item; for example, y 130 with 80 px rows gives 1.625, so item
			// 2. The result is then clamped to the item range.
			int index = Math.round((float) y / mItemHeight);
			index = Math.max(0, Math.min(index, mItems.size() - 1));
			if (index != mSelectedIndex) {
				setSeletion(index);
			} else {
				// When the item is unchanged, this only re-centres the partly scrolled view and
				// does not notify the listener.
				updateSelection();
			}
		}
	};
}
