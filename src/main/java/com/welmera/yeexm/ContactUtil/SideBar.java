/*
 * Index bar that draws LETTERS in equal slots and maps the y position of a touch to one of them.
 * onTouchEvent works out the slot, stores it in mTouchedIndex and calls select, which updates the
 * TextView and scrolls the ListView. onDraw reads mTouchedIndex to shade the bar and make that
 * letter bold. Either the list or the text view may be left unset, and that part is then skipped.
 */
package com.welmera.yeexm.ContactUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welmera.yeexm.R;

/**
 * The index bar beside the contact list: "#" and A to Z from top to bottom. Touching or dragging
 * over a letter shows it in the given TextView and scrolls the list to the first contact of that
 * section, found through the list adapter's SectionIndexer (the section is the letter's char
 * code).
 */
public class SideBar extends View {
	private static final char[] LETTERS = { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
			'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mPressedColor;
	private ListView mListView;
	private TextView mTextView;
	/** Height the letters are spread over; 0 means the view's own height. */
	private int mBarHeight = 0;
	private int mFontSize = 0;
	/**
	 * -1 while no finger is down; otherwise the LETTERS index under the finger.
	 */
	private int mTouchedIndex = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(getResources().getColor(R.color.md_sidebar_text));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPressedColor = getResources().getColor(R.color.md_sidebar_pressed);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	/** The view that shows the touched letter; it is hidden again when the touch ends. */
	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	/**
	 * @param barHeight height in pixels to spread the letters over (the list's height)
	 * @param fontSize  letter size in pixels
	 */
	public void setBarHeight(int barHeight, int fontSize) {
		mBarHeight = barHeight;
		mFontSize = fontSize;
		invalidate();
	}

	/**
	 * Slot height is the view's height, or mBarHeight when that is set and smaller, split into 27
	 * slots; an 810 px bar gives 30 px per letter.
	 */
	private float getItemHeight() {
		int height = getHeight();
		if (mBarHeight > 0 && mBarHeight < height)
			height = mBarHeight;
		return height / (float) LETTERS.length;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getItemHeight();
		if (itemHeight <= 0)
			return;
		// The bar is shaded while it is touched.
		if (mTouchedIndex >= 0)
			canvas.drawColor(mPressedColor);
		// With no font size set, a letter takes 70% of its slot (21 px in a 30 px slot); a set
		// size larger than the slot is cut down to the slot height.
		float textSize = mFontSize > 0 ? Math.min(mFontSize, itemHeight) : itemHeight * 0.7f;
		mPaint.setTextSize(textSize);
		float x = getWidth() / 2f;
		// Baseline of each letter, centred in its slot.
		float offset = (itemHeight - mPaint.ascent() - mPaint.descent()) / 2;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setFakeBoldText(i == mTouchedIndex);
			canvas.drawText(String.valueOf(LETTERS[i]), x, i * itemHeight + offset, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// fall through: the first touch already selects
		case MotionEvent.ACTION_MOVE:
			float itemHeight = getItemHeight();
			if (itemHeight > 0) {
				// A y of 95 in 30 px slots gives index 3, which is 'C'; the clamp keeps a drag
				// above or below the bar on '#' or 'Z'.
				int index = (int) (event.getY() / itemHeight);
				index = Math.max(0, Math.min(LETTERS.length - 1, index));
				// Only a change of slot selects again, so dragging within one letter does not keep
				// re-scrolling the list.
				if (index != mTouchedIndex) {
					mTouchedIndex = index;
					select(LETTERS[index]);
					invalidate();
				}
			}
			// Consuming ACTION_DOWN is what makes the view receive the MOVE and UP events of the
			// same gesture.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchedIndex = -1;
			if (mTextView != null)
				mTextView.setVisibility(View.INVISIBLE);
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void select(char letter) {
		if (mTextView != null) {
			mTextView.setText(String.valueOf(letter));
			mTextView.setVisibility(View.VISIBLE);
		}
		if (mListView == null)
			return;
		ListAdapter adapter = mListView.getAdapter();
		// With header views, the ListView wraps the adapter. The SectionIndexer is the inner
		// adapter, and its positions leave out the headers, so the header count is added below.
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		if (adapter instanceof SectionIndexer) {
			int position = ((SectionIndexer) adapter).getPositionForSection(letter);
			// -1: no contact in this section, the list stays where it is.
			if (position >= 0)
				mListView.setSelection(position + mListView.getHeaderViewsCount());
		}
	}
}
