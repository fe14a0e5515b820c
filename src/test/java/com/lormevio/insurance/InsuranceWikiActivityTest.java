/*
 * Drives InsuranceWikiActivity against ApiStandIn, which is started per test on a data folder:
 * either the shared stubs/api/data or a temporary folder holding a single gonggao.json answer.
 * open must run first in every test, because tearDown uses the controller and the api it sets.
 * Each test triggers a load by starting the activity, scrolling to the end or calling autoRefresh.
 * await then polls until the refresh indicator stops and the row count matches. The footer text
 * and a drawn pixel check what the list shows.
 */
package com.lormevio.insurance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.ui.RefreshLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.api.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InsuranceWikiActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ApiStandIn api;
    private ActivityController<InsuranceWikiActivity> controller;
    private ListView list;
    private RefreshLayout refresh;

    private void open(File data) throws Exception {
        // Port 0 lets the server take any free port. useFromThisJvm comes before the activity is
        // built because setup already sends the first request, which await(20) later waits for.
        api = ApiStandIn.start(data, 0);
        api.useFromThisJvm();
        controller = Robolectric.buildActivity(InsuranceWikiActivity.class).setup();
        list = controller.get().findViewById(R.id.list);
        refresh = controller.get().findViewById(R.id.refresh_layout);
        // Runs the main-looper work queued while the activity was created.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        api.stop();
    }

    private int rows() {
        // The adapter count includes footer views such as the load-more row, so they are
        // subtracted to leave article rows; for example, 20 articles and one footer give 21 - 1 =
        // 20.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Waits for the answer, which comes on the HTTP thread and is posted to the main looper. */
    private void await(int rows) throws Exception {
        // Polls up to 200 times at 50 ms, about 10 s. Each round sleeps so the HTTP thread can
        // answer, then idles so the posted result is applied. The assertions after the loop report
        // the actual state if it timed out.
        for (int i = 0; i < 200 && (refresh.isRefreshing() || rows() != rows); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(refresh.isRefreshing());
        assertEquals(rows, rows());
    }

    private String footerText() {
        // The footer sits at adapter position rows(), right after the last article row, so getView
        // at that position builds the footer row, whose load-more text is read.
        return ((TextView) list.getAdapter().getView(rows(), null, list)
                .findViewById(R.id.load_more_text)).getText().toString();
    }

    /** The pixel in the middle of the list area, where the empty-data image is drawn. */
    private int middlePixel() {
        // Draws the whole refresh layout into an offscreen bitmap; the class runs with native
        // graphics so that drawing produces real pixels to sample.
        Bitmap bitmap = Bitmap.createBitmap(refresh.getWidth(), refresh.getHeight(), Bitmap.Config.ARGB_8888);
        refresh.draw(new Canvas(bitmap));
        return bitmap.getPixel(refresh.getWidth() / 2, refresh.getHeight() / 2);
    }

    @Test
    public void opensPagesRefreshes() throws Exception {
        open(new File("stubs/api/data"));
        await(20);
        assertEquals("车险小课堂第1期：交强险保什么",
                ((TextView) list.getChildAt(0).findViewById(R.id.article_title)).getText().toString());
        assertEquals("上拉加载更多", footerText());

        // The user scrolls to the end and the list settles.
        list.setSelection(19);
        // setSelection(19) moves to the last of the 20 rows. The scroll listener is then called
        // directly with SCROLL_STATE_IDLE because no real scroll happens, and that call loads the
        // next page: 25 rows in all and the end-of-list footer text.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(25);
        assertEquals("没有更多了", footerText());

        // autoRefresh reloads from the first page, so the count drops back from 25 to 20 and the
        // footer returns to the load-more text.
        refresh.autoRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        await(20);
        assertEquals("上拉加载更多", footerText());
    }

    @Test
    public void noNetworkThenAnswerWithoutData() throws Exception {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // Keeps the connected network info so it can be restored for the second half of the test.
        NetworkInfo connected = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // With no active network the activity shows the not-connected toast checked below, and no
        // rows are loaded.
        network.setActiveNetworkInfo(null);
        File data = tmp.newFolder();
        // An answer with code 1 and page counts of zero, which yields no rows once the network is
        // back.
        Files.write(new File(data, "gonggao.json").toPath(),
                "{\"code\":1,\"results\":{\"page\":{\"tr\":0,\"tp\":0,\"pn\":1}}}".getBytes(StandardCharsets.UTF_8));
        open(data);
        assertEquals(controller.get().getString(R.string.gjj_network_not_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows());
        assertFalse(refresh.isRefreshing());
        // While offline nothing is drawn at the centre: alpha 0 means a fully transparent pixel.
        assertEquals(0, Color.alpha(middlePixel()));

        network.setActiveNetworkInfo(connected);
        refresh.autoRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        await(0);
        // After an answer with no rows the empty-data image covers the centre: alpha 255 means
        // opaque.
        assertEquals(255, Color.alpha(middlePixel()));
    }

    @Test
    public void failedAnswersEndTheRefresh() throws Exception {
        File data = tmp.newFolder();
        File answer = new File(data, "gonggao.json");
        // A code-0 answer with a desc; await(0) checks that the refresh still ends, with no rows.
        Files.write(answer.toPath(), "{\"code\":0,\"desc\":\"busy\"}".getBytes(StandardCharsets.UTF_8));
        open(data);
        await(0);

        // An empty body is a second kind of failed answer, and the refresh started after it must
        // still end.
        Files.write(answer.toPath(), new byte[0]);
        refresh.autoRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        await(0);
    }
}
