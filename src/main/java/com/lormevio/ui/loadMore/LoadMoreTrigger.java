package com.lormevio.ui.loadMore;

/**
 * The view that starts loading more (RefreshLayout); passed to LoadMoreView with each state.
 */
public interface LoadMoreTrigger {
}
