/*
 * Adds paging and an empty-state image to a pull-to-refresh layout. When a ListView child is
 * added, a footer view is attached and the list's scroll listener is taken over. Stopping near the
 * end then starts a load through LoadMoreHandler while the stored RecordCount reports more pages.
 * The caller reports the outcome with onLoadSuccess, onLoadFailed or finishRefresh; these clear
 * the loading flag that keeps loads from overlapping and update the footer. onDraw paints the
 * empty image after a refresh leaves the list without items, and mostly horizontal drags are not
 * intercepted.
 */
package com.lormevio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lormevio.model.RecordCount;
import com.lormevio.insurance.R;
import com.lormevio.ui.loadMore.LoadMoreFooter;
import com.lormevio.ui.loadMore.LoadMoreHandler;
import com.lormevio.ui.loadMore.LoadMoreTrigger;
import com.lormevio.ui.loadMore.LoadMoreView;

public class RefreshLayout extends SwipeRefreshLayout implements LoadMoreTrigger {

    private boolean autoLoadMore = true;
    private boolean loadMoreEnabled = true;
    private ListView listView;
    private RecordCount recordCount;
    /**
     * Set while a page load is in flight; cleared only by onLoadSuccess, onLoadFailed or
     * finishRefresh.
     */
    private boolean loading = false;
    /**
     * Set by onLoadFailed; blocks scroll-started loads until the next success.
     */
    private boolean loadFailed = false;
    private LoadMoreHandler loadMoreHandler;
    private AbsListView.OnScrollListener scrollListener;
    private LoadMoreView loadMoreFooter;
    private View footerView;
    /**
     * How many items before the end count as reaching the end for starting a load.
     */
    private int triggerLoadMoreCount = 2;
    private OnRefreshListener referenceListener;
    /**
     * Stays false until finishRefresh or setHasRefreshData(true), so the empty image does not show
     * before any data arrives.
     */
    private boolean hasRefreshData;
    private Drawable noDataDrawable;
    private boolean noDataVisible = false;
    private ChildScrollUpChecker childScrollUpChecker;


    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.cxAutoLoadMoreLayout,
                                                      0, 0);

        if (a != null) {
            autoLoadMore = a.getBoolean(R.styleable.cxAutoLoadMoreLayout_autoLoadMore, true);
            loadMoreEnabled = a.getBoolean(R.styleable.cxAutoLoadMoreLayout_loadMoreEnabled, true);
            a.recycle();
        }

        setColorSchemeColors(context.getResources().getIntArray(R.array.cx_loading_colors));

        // ViewGroups skip onDraw by default; this turns it on for the empty image.
        setWillNotDraw(false);

        noDataDrawable = context.getResources().getDrawable(
                R.drawable.cx_emptydata);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {

        super.addView(child, index, params);

        // Only a ListView child, and only with load-more enabled, gets the footer and scroll
        // handling. The default footer starts hidden and is built only if setLoadMoreView has not
        // already supplied one.
        if (child instanceof ListView && loadMoreEnabled) {
            listView = (ListView) child;

            if (footerView == null) {
                LoadMoreFooter ft = new LoadMoreFooter(getContext());
                ft.setVisibility(GONE);
                footerView = ft;
                loadMoreFooter = ft;
            }

            setLoadMoreView(footerView, loadMoreFooter);

            attachScrollListener(listView);
        }
    }

    public void setTriggerLoadMoreCount(int count) {
        triggerLoadMoreCount = count;
    }

    private void attachScrollListener(AbsListView listView) {
        // Replaces any listener already on the list; other listeners should go through this
        // layout's setOnScrollListener, which this one forwards to.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean atBottom;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }

                // Loads only when scrolling settles (idle) near the end and not after a
                // failure. A footer click still retries, because triggerLoadMore does not check
                // loadFailed.
                if (scrollState == SCROLL_STATE_IDLE && atBottom) { //滚动停止
                    if (!loadFailed && !isRefreshing()) { //不是刷新时才进行加载更多
                        triggerLoadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Example: first 10, 8 visible, 20 in total and a trigger count of 2 give 18 >=
                // 18, so the list counts as at its end.
                atBottom = firstVisibleItem + visibleItemCount >= totalItemCount - triggerLoadMoreCount;
            }
        });
    }

    public void setHasRefreshData(boolean hasRefreshData) {
        this.hasRefreshData = hasRefreshData;
        invalidate();
    }


    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        // Kept because autoRefresh invokes the listener itself after setRefreshing(true).
        referenceListener = listener;
    }

    /**
     * Posted to the view's queue, so it runs later on the UI thread; it does nothing while a
     * refresh or a page load is under way.
     */
    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!isRefreshing() && !loading) {
                    setRefreshing(true); //改变刷新状态
                    if (referenceListener != null) {
                        referenceListener.onRefresh();
                    }
                }
            }
        });

    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // With load-more enabled, ending a refresh goes through finishRefresh(null). That sets
        // recordCount to null, so no page load starts until a new RecordCount is given.
        if (loadMoreEnabled && !refreshing) {
            finishRefresh(null);
        } else {
            super.setRefreshing(refreshing);
        }
    }

    /**
     * Stores the first page's RecordCount through onLoadSuccess and marks that data has arrived,
     * which allows the empty image.
     */
    public void finishRefresh(RecordCount recordCount) {
        super.setRefreshing(false);
        hasRefreshData = true;
        onLoadSuccess(recordCount);
    }

    private void triggerLoadMore() {
        // A load starts only while getPn() is below getTp(). loading is set before the handler is
        // called, so scroll events and footer clicks during a load do nothing.
        if (!isRefreshing() && listView != null && recordCount != null && !loading && autoLoadMore) {
            if (recordCount.getPn() < recordCount.getTp()) {
                loading = true;
                loadMoreFooter.onLoading(this);
                loadMoreHandler.onLoadMore(recordCount);
            }
        }
    }

    private void updateFooter() {
        if (loadMoreFooter != null) {
            loadMoreFooter.setRecordCount(recordCount);
        }
    }


    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setLoadMoreHandler(LoadMoreHandler loadMoreHandler) {
        this.loadMoreHandler = loadMoreHandler;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        this.scrollListener = l;
    }

    /**
     * Before a ListView is added, this only stores the views for addView to attach. Afterwards it
     * swaps the old footer for the new one, and a click on the new footer starts a load.
     */
    public void setLoadMoreView(View footer, LoadMoreView loadMoreView) {
        if (listView == null) {
            footerView = footer;
            loadMoreFooter = loadMoreView;
        } else {
            if (footerView != null) {
                listView.removeFooterView(footerView);
            }

            footerView = footer;
            loadMoreFooter = loadMoreView;
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    triggerLoadMore();
                }
            });

            listView.addFooterView(footerView);

            loadMoreFooter.setRecordCount(recordCount);

        }
    }

    public RecordCount getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(RecordCount recordCount) {
        this.recordCount = recordCount;

        updateFooter();
    }

    /**
     * recordCount is replaced even with null, which stops further loads until it is set again.
     */
    public void onLoadSuccess(RecordCount recordCount) {
        loading = false;
        loadFailed = false;

        this.recordCount = recordCount;

        if (loadMoreFooter != null) {
            loadMoreFooter.onLoadSuccess(this, recordCount);
        }
    }

    /**
     * Leaves recordCount unchanged, so a footer click calls the handler with the same RecordCount
     * again.
     */
    public void onLoadFailed(int statusCode, String errorMsg) {
        loading = false;
        loadFailed = true;
        if (loadMoreFooter != null) {
            loadMoreFooter.onLoadFailed(this, statusCode, errorMsg);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutNoData(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /*刷新后列表没有数据项，或要求显示时，绘制空数据图*/
        if (((hasRefreshData && noDataDrawable != null && listView != null && listView.getAdapter() != null
                && listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() == 0)
                || noDataVisible) && noDataDrawable != null) {
            // A wrapped list adapter's count includes header and footer views, which are
            // subtracted here, so the image shows when only those remain. noDataVisible shows it
            // regardless of the list.
            noDataDrawable.draw(canvas);
        }
    }

    public void setNoDataDrawableVisible(boolean visible) {
        noDataVisible = visible;
        invalidate();
    }

    /**
     * Centres the image, clamped to the view size, and shifts it down by half the top padding.
     * Example: a 1080 by 1600 view, a 400 by 300 image and 100 px top padding give bounds 340,
     * 700, 740, 1000.
     */
    private void layoutNoData(int width, int height) {
        if (noDataDrawable != null && width != 0 && height != 0) {

            int imgWidth = noDataDrawable.getIntrinsicWidth() > width ? width : noDataDrawable.getIntrinsicWidth();
            int imgHeight = noDataDrawable.getIntrinsicHeight() > height ? height
                    : noDataDrawable.getIntrinsicHeight();

            noDataDrawable.setBounds((width - imgWidth) / 2, (height - imgHeight + getPaddingTop()) / 2,
                                     (imgWidth + width) / 2, (imgHeight + height + getPaddingTop()) / 2);
        }

    }

    public void setNoDataDrawable(Drawable drawable) {
        noDataDrawable = drawable;
        if (drawable != null) {
            // With zero size, layoutNoData leaves the bounds for onSizeChanged to set.
            layoutNoData(getWidth(), getHeight());
        }
        invalidate();

    }

    public void setNoDataDrawable(int resid) {
        // A resid of 0 or below clears the image.
        setNoDataDrawable(resid <= 0 ? null : getContext().getResources()
                .getDrawable(resid));
    }

    public void setOnChildScrollUpListener(ChildScrollUpChecker childScrollUpListener) {
        this.childScrollUpChecker = childScrollUpListener;
    }


    @Override
    public boolean canChildScrollUp() {
        // A set checker fully replaces the default test of whether the child can scroll up, which
        // decides when a pull may start a refresh.
        return childScrollUpChecker == null ? super.canChildScrollUp() : childScrollUpChecker.canChildScrollUp();
    }

    public interface ChildScrollUpChecker {
        boolean canChildScrollUp();
    }

    /**
     * Pointer position of the last event, and the absolute distances summed since ACTION_DOWN.
     */
    private float lastX;
    private float lastY;
    private float totalDy;
    private float totalDx;

    /**
     * 横向累计滑动距离大于纵向时不拦截事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDy = 0;
                totalDx = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                computeScroll();
                break;

            case MotionEvent.ACTION_MOVE:
                x = ev.getX();
                y = ev.getY();
                // Distances add up in absolute value, so back-and-forth motion counts too. For
                // example, moves of (5, 2) then (4, 3) give 9 against 5, and the drag is left to
                // the child.
                totalDx += Math.abs(x - lastX);
                totalDy += Math.abs(y - lastY);
                lastX = x;
                lastY = y;
                if (totalDx > totalDy) {
                    return false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
        }
        // Downs, ups and vertically dominant moves fall through to SwipeRefreshLayout's own
        // interception.
        return super.onInterceptTouchEvent(ev);
    }
}
