/*
 * Lays out every adapter row side by side as a child view and scrolls them horizontally by
 * shifting their positions. setAdapter and the adapter's change notifications set mDataChanged and
 * request layout. onMeasure then rebuilds all children from the adapter, onLayout places them left
 * to right offset by mScrollOffset, and drags arriving through the GestureDetector move that
 * offset within its limits. A tap is matched to the child under the finger and reported through
 * performItemClick.
 */
package com.sysabex.pony.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向列表：子项从左到右排列，左右拖动滚动，点击子项回调 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Starts true so the first measure pass builds the children.
     */
    private boolean mDataChanged = true;
    /**
     * Pixels scrolled from the left edge, kept between 0 and the limit set in scrollContentBy.
     */
    private int mScrollOffset = 0;
    /**
     * Total child width computed in onLayout; it is 0 before the first layout, so no scrolling is
     * possible until then.
     */
    private int mContentWidth = 0;
    private final Rect mHitRect = new Rect();
    private GestureDetector mGesture;

    /**
     * Reached through notifyDataSetChanged, which the adapters' addItems and clearData call.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming; if onDown returned
                // false, onTouchEvent would return false and later scroll and tap events would not
                // arrive.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once a scroll starts, the parent is asked not to take over the touch stream, so
                // an enclosing scroller does not steal the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is positive when the finger moves left, which raises the offset and
                // moves content left.
                scrollContentBy((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(mHitRect);
                    if (mHitRect.contains((int) e.getX(), (int) e.getY())) {
                        // Every row is a child in adapter order, so the child index is also the
                        // adapter position.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                // A tap between or past the children is left unhandled.
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering means that changes to an adapter no longer shown cannot trigger a rebuild.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // A new adapter starts scrolled to the left edge.
        mScrollOffset = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Rebuilds the children from the adapter after a data change, handing the old row views back
     * as convertViews, and measures them at their own width and the list's height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            List<View> oldViews = new ArrayList<>();
            for (int i = 0; i < getChildCount(); i++) {
                oldViews.add(getChildAt(i));
            }
            removeAllViewsInLayout();
            int count = mAdapter == null ? 0 : mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                // Old views are handed back by index, e.g. with 3 old children and 5 rows, rows 0
                // to 2 get old views and rows 3 and 4 get null.
                View child = mAdapter.getView(i, i < oldViews.size() ? oldViews.get(i) : null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // The in-layout add avoids requesting another layout while this measure pass runs.
                addViewInLayout(child, -1, params, true);
            }
            mDataChanged = false;
        }
        int maxHeight = 0;
        // When the parent gives a height, each child may be at most that height minus the padding,
        // e.g. 100 with padding 8 and 8 gives AT_MOST 84.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified width lets each child take its natural width.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // An exact height is kept; otherwise the tallest child plus padding is resolved against
        // the spec, e.g. 60 + 16 = 76 within AT_MOST 100 gives 76.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        // getDefaultSize uses the spec size for EXACTLY and AT_MOST, so wrap_content still fills
        // the width the parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children start at the left padding minus the offset, e.g. padding 10 and offset 30 put
        // the first child at -20.
        int x = getPaddingLeft() - mScrollOffset;
        int y = getPaddingTop();
        mContentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            mContentWidth += child.getMeasuredWidth();
        }
    }

    private void scrollContentBy(int dx) {
        // The farthest scroll, e.g. 600 of content plus 20 of padding in a 300-wide view gives
        // 320; the limit is 0 when everything fits.
        int maxOffset = Math.max(0, mContentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
        // Clamped to the range, e.g. offset 310 plus dx 20 stops at 320.
        int offset = Math.max(0, Math.min(maxOffset, mScrollOffset + dx));
        // Relayout only on a real change; the measure it triggers does not rebuild because
        // mDataChanged is false.
        if (offset != mScrollOffset) {
            mScrollOffset = offset;
            requestLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGesture.onTouchEvent(event);
    }
}
