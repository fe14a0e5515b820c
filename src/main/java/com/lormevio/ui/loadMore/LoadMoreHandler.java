package com.lormevio.ui.loadMore;

import com.lormevio.model.RecordCount;

/**
 * Loads the page after the one recordCount describes.
 */
public interface LoadMoreHandler {
    void onLoadMore(RecordCount recordCount);
}
