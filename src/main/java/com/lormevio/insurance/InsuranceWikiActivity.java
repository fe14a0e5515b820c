/*
 * Shows a paged list of articles fetched by an HTTP POST, and lets the user either reload from the
 * first page or append the next one. Pull-to-refresh and load-more both call loadData, which sends
 * the page number and app identifiers. loadData parses the JSON reply on the HTTP callback thread
 * and stores the returned page record in pageInfo. It then updates the refresh layout and the
 * adapter on the UI thread. Every failure goes through showLoadError, which ends the pending
 * refresh or load-more without changing the list.
 */
package com.lormevio.insurance;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.adapter.ArticleAdapter;
import com.lormevio.utils.AppUtils;
import com.lormevio.utils.JsonUtils;
import com.lormevio.model.InsuranceWikiItem;
import com.lormevio.model.RecordCount;
import com.lormevio.nets.HttpClient;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.loadMore.LoadMoreHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保险百科
 **/
public class InsuranceWikiActivity extends BaseActivity {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private ArticleAdapter adapter;

    /**
     * Paging state shared between requests. A refresh replaces it with a new record, and each
     * successful reply replaces it with the server's page values, so load-more always continues
     * from the last page that was returned.
     */
    private RecordCount pageInfo = new RecordCount();

    private final static Boolean debug = LormevioInsurance.debugMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_wiki);
        initViews();
    }

    private void initViews() {
        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        ActionBar ab = getSupportActionBar();
        // The action bar title is left empty so that only the custom toolbar_title text is shown.
        ab.setTitle("");
        tb.setNavigationIcon(R.drawable.insurance_left_blue_arrow);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.insurance_wiki);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh passes false, which makes loadData reset pageInfo and request page 1.
                loadData(false);
            }
        });

        // The RecordCount handed to the handler is ignored; loadData works out the next page from
        // the pageInfo field instead.
        refreshLayout.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(RecordCount recordCount) {
                loadData(true);
            }
        });

        listView = findViewById(R.id.list);
        adapter = new ArticleAdapter(getLayoutInflater());
        listView.setAdapter(adapter);

        // The first load only starts when checkNetwork passes; otherwise the list stays empty
        // until the user refreshes.
        if (checkNetwork()) {
            refreshLayout.autoRefresh();
        }
    }

    private void loadData(final boolean loadMore) {
        // When offline, no request is sent. The pending refresh or load-more is ended with the
        // unchanged pageInfo, so the layout keeps its current paging state, and a toast is shown.
        if (!AppUtils.isNetworkConnected(this)) {
            if (loadMore) {
                refreshLayout.onLoadSuccess(pageInfo);
            } else {
                refreshLayout.finishRefresh(pageInfo);
            }
            showToastRes(R.string.gjj_network_not_connected);
            return;
        }

        // The page number is worked out before the request. A refresh starts again at 1. Load-more
        // asks for the last returned pn plus one: after a reply with pn "3", the next request
        // sends pn=4.
        int pageNum = 1;
        if (loadMore) {
            // 加载更多
            pageNum = pageInfo.getPn() + 1;
        } else {
            // 刷新数据
            pageInfo = new RecordCount();
        }

        final String pageNumString = String.valueOf(pageNum);
        String url = debug ? "http://192.168.1.51:10013" : "https://api.example";
        url += "/gjj/gonggao.go";

        String releaseVersion = AppUtils.getAppVersionName(this);
        AppUtils.SmInfo smInfo = AppUtils.getSmInfo(this);

        // 参数列表
        String articleType = "0";
        String businessType = "2";
        // The POST body is a form string holding the app source, the version name, the fixed
        // articleType and businessType values, and the page number.
        String params = "source=" + smInfo.getSource() +
                "&releaseVersion=" + releaseVersion +
                "&articleType=" + articleType +
                "&pn=" + pageNumString +
                "&businessType=" + businessType;

        HttpClient.postAsync(url, params, new HttpClient.ResponseCallback() {
            @Override
            public void onResult(String result) {
                // A null or empty reply counts as a failed load.
                if (TextUtils.isEmpty(result)) {
                    if (debug) {
                        Log.i("InsuranceWikiActivity", "result null");
                    }
                    showLoadError(loadMore);
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.optInt("code");
                        // Only code 1 is a success. Any other code, a missing or empty results
                        // object, or any exception ends in showLoadError. Exceptions include a
                        // missing data or page key, and Integer.valueOf on a page field that
                        // optString returned as "" because it was absent.
                        if (code == 1) {
                            JSONObject results = object.getJSONObject("results");
                            if (results != null && results.length() > 0) {
                                JSONArray array = results.getJSONArray("data");
                                JSONObject page = results.getJSONObject("page");

                                final List<InsuranceWikiItem> items =
                                        JsonUtils.parseList(array.toString(), InsuranceWikiItem.class);

                                String tr = page.optString("tr");
                                String tp = page.optString("tp");
                                String pn = page.optString("pn");

                                RecordCount pageInfo = new RecordCount();
                                pageInfo.setPn(Integer.valueOf(pn));
                                pageInfo.setTp(Integer.valueOf(tp));
                                pageInfo.setTr(Integer.valueOf(tr));

                                // The field is replaced on the callback thread before the UI
                                // runnable runs, and the runnable reads this field rather than a
                                // captured local.
                                InsuranceWikiActivity.this.pageInfo = pageInfo;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLayout.finishRefresh(InsuranceWikiActivity.this.pageInfo);
                                        // The parsed items are passed together with the loadMore
                                        // flag, so the adapter is told whether this page follows
                                        // the current one or replaces it.
                                        adapter.updateData(items, loadMore);
                                    }
                                });
                            } else {
                                showLoadError(loadMore);
                            }
                        } else {
                            showLoadError(loadMore);
                        }
                    } catch (Exception e) {
                        showLoadError(loadMore);
                    }
                }
            }
        });
    }

    private void showLoadError(final boolean loadMore) {
        // Called on the HTTP thread; the views change on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadMore) {
                    // A failed load-more reports -1 with no paging record, and a failed refresh
                    // ends with a null record, so pageInfo keeps its last successful values.
                    refreshLayout.onLoadFailed(-1, null);
                } else {
                    refreshLayout.finishRefresh(null);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the left_in/right_out animation to the transition away from this screen whenever
        // it pauses.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
