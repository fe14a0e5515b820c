package com.lormevio.ui.loadMore;

import com.lormevio.model.RecordCount;

/**
 * A footer that shows the state of loading more.
 */
public interface LoadMoreView {
    void setRecordCount(RecordCount recordCount);

    void onLoading(LoadMoreTrigger trigger);

    void onLoadSuccess(LoadMoreTrigger trigger, RecordCount recordCount);

    void onLoadFailed(LoadMoreTrigger trigger, int statusCode, String errorMsg);
}
