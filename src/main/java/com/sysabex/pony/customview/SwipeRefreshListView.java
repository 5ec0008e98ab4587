/*
 * Wraps a ListView in a pull-to-refresh layout and manages its paging footers. A pull or refresh()
 * clears both footers and asks the listener for fresh data. The caller then calls onRefreshFinish,
 * which stops the spinner and adds either the "no more" footer or the loading footer. When
 * scrolling stops with the last position visible and the loading footer on screen, the listener is
 * asked for the next page, so that footer acts as the load-more trigger.
 */
package com.sysabex.pony.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysabex.pony.R;

public class SwipeRefreshListView extends SwipeRefreshLayout implements
		SwipeRefreshLayout.OnRefreshListener {
	private int mDivider = R.color.themegray;
	private int mDividerHeight;
	/**
	 * Holds the last end-of-data flag given to onRefreshFinish and is reused by the no-argument
	 * overload; it starts true.
	 */
	private boolean mEnd = true;
	private ListView mListView;
	private Context mContext;
	private View footerview_NoMore, footerview_LoadMore;
	private TextView tv_footerViewNoMore;
	private onScrollChangeListener mOnScrollChangeListener;

	public SwipeRefreshListView(Context context) {
		this(context, null);
	}

	public SwipeRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {
		if (null != attrs) {
			TypedArray ta = mContext.obtainStyledAttributes(attrs,
					R.styleable.SwipeRefreshListView);
			// Defaults to 0 pixels, so no visible divider is drawn unless the attribute is set.
			mDividerHeight = ta.getDimensionPixelOffset(R.styleable.SwipeRefreshListView_listDividerHeight, 0);
			// Divider color defaults to themegray when the attribute is absent, as it does with no
			// attrs at all.
			mDivider = ta.getResourceId(R.styleable.SwipeRefreshListView_listDividerColor, R.color.themegray);
			ta.recycle();
		}
		// Inflates into this layout, so the ListView exists before the findViewById below.
		inflate(mContext, R.layout.view_swipe_refresh_listview, this);
		setOnRefreshListener(this);
		mListView = (ListView) findViewById(R.id.listview_swiperefresh);
		// The footers are inflated once, unattached, then added to or removed from the list as the
		// paging state changes.
		footerview_NoMore = inflate(mContext,
				R.layout.swiperefreshlistview_footview_nomore, null);
		footerview_LoadMore = inflate(mContext,
				R.layout.swiperefreshlistview_footview_loading, null);

		tv_footerViewNoMore = (TextView) footerview_NoMore
				.findViewById(R.id.tv_footerview_nomore);

		mListView.setDivider(new ColorDrawable(mContext.getResources().getColor(mDivider)));
		mListView.setDividerHeight(mDividerHeight);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// 当不滑动时
					if (mListView.getLastVisiblePosition() == mListView
							.getAdapter().getCount() - 1
							&& footerview_LoadMore.isShown()) {
						if (mOnScrollChangeListener != null)
							mOnScrollChangeListener.onLoadMoreData();
					}
					break;
				default:
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	public ListView getListView() {
		return mListView;
	}

	public void onRefresh() {
		post(new Runnable() {
			public void run() {
				setRefreshing(true);
			}
		});
		// Removing both footers means a refresh starts with no paging trigger, so onLoadMoreData
		// cannot fire until onRefreshFinish adds one back.
		mListView.removeFooterView(footerview_NoMore);
		mListView.removeFooterView(footerview_LoadMore);
		if (mOnScrollChangeListener != null)
			mOnScrollChangeListener.onRefreshData();
	}

	public void onRefreshFinish() {
		onRefreshFinish(mEnd);
	}

	public void onRefreshFinish(boolean isEnd) {
		onRefreshFinish(isEnd, "");
	}

	/**
	 * true means no more pages and shows noMoreText in the "no more" footer; false shows the
	 * loading footer for further paging.
	 */
	public void onRefreshFinish(boolean isEnd, String noMoreText) {
		mEnd = isEnd;
		if (isRefreshing()) {
			post(new Runnable() {
				public void run() {
					setRefreshing(false);
				}
			});
		}
		// Both footers are removed before one is re-added, so repeated calls never stack duplicate
		// footers.
		mListView.removeFooterView(footerview_NoMore);
		mListView.removeFooterView(footerview_LoadMore);
		if (isEnd) {
			mListView.addFooterView(footerview_NoMore);
			tv_footerViewNoMore.setText(noMoreText);
		} else {
			mListView.addFooterView(footerview_LoadMore);
		}
	}

	public void refresh() {
		onRefresh();
	}

	public void setOnScrollChangeListener(
			onScrollChangeListener listener) {
		this.mOnScrollChangeListener = listener;
	}

	public interface onScrollChangeListener {
		void onLoadMoreData();

		void onRefreshData();
	}
}
