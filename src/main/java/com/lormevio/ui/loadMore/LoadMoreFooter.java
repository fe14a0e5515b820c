/*
 * Shows the load-more state with a spinner and a text line. Each LoadMoreView callback sets the
 * visibility, the spinner and the text for one state. onLoadSuccess reuses setRecordCount, so a
 * success and a plain count update show the same text. The trigger, status code and error message
 * are not read.
 */
package com.lormevio.ui.loadMore;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormevio.insurance.R;
import com.lormevio.model.RecordCount;

/**
 * Default list footer: loading, more to load (pn < tp), no more, or failed (a click retries).
 * Hidden while there is no RecordCount.
 */
public class LoadMoreFooter extends LinearLayout implements LoadMoreView {
    private ProgressBar progressBar;
    private TextView textView;

    public LoadMoreFooter(Context context) {
        super(context);
        // With this view as the root, the inflated views are attached inside this LinearLayout, so
        // the lookups below find them.
        inflate(context, R.layout.layout_load_more_footer, this);
        progressBar = findViewById(R.id.load_more_progress);
        textView = findViewById(R.id.load_more_text);
    }

    @Override
    public void setRecordCount(RecordCount recordCount) {
        if (recordCount == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        progressBar.setVisibility(View.GONE);
        // With pn 2 and tp 5 the footer offers more. With pn 5 and tp 5, or pn past tp, it shows
        // that there is no more.
        if (recordCount.getPn() < recordCount.getTp()) {
            textView.setText("上拉加载更多");
        } else {
            textView.setText("没有更多了");
        }
    }

    @Override
    public void onLoading(LoadMoreTrigger trigger) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        textView.setText("正在加载...");
    }

    @Override
    public void onLoadSuccess(LoadMoreTrigger trigger, RecordCount recordCount) {
        setRecordCount(recordCount);
    }

    @Override
    public void onLoadFailed(LoadMoreTrigger trigger, int statusCode, String errorMsg) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(View.GONE);
        textView.setText("加载失败，点击重试");
    }
}
