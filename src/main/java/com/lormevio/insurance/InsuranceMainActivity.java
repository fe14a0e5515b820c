/*
 * Hosts two tabs, car insurance and discovery, in a ViewPager and restyles the tab bar on each
 * page change. onCreate also starts the startup request and location permission and tracking; when
 * startup calls onStarted, the cached server version is compared with the installed one and an
 * update dialog may follow. It implements CalcController so a child fragment can switch pages
 * through restart. Each resume recalculates the car insurance chart from the current config.
 */
package com.lormevio.insurance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.adapter.FragmentTabAdapter;
import com.lormevio.adapter.ViewFinder;
import com.lormevio.utils.AppUtils;
import com.lormevio.utils.DateUtils;
import com.lormevio.utils.NumberUtils;
import com.lormevio.utils.StringUtils;
import com.lormevio.model.AppVersionInfo;
import com.lormevio.nets.AppStartup;
import com.lormevio.nets.CalcController;
import com.lormevio.update.AppUpdateCache;
import com.lormevio.update.LocationManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InsuranceMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, AppStartup.StartCallback, CalcController {
  private View titlesLayout;
  private ViewPager pager;
  private FragmentTabAdapter pagerAdapter;
  private List<Fragment> fragments = new ArrayList<>();
  /**
   * Indexed by tab position, in the same order as the fragments list and the title and image
   * arrays in updateTabStyles.
   */
  private int[] selectedIcons = {
      R.drawable.tab_carinsurance_select,
      R.drawable.tab_discovery_select,
  };
  private int[] unselectedIcons = {
      R.drawable.tab_carinsurance_unselect,
      R.drawable.tab_discovery_unselect,
  };
  private int currentIndex = 0;
  private AlertDialog updateDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_insurance_main);
    initViews();
    // Runs after initViews because it reads the pager's current item.
    updateTabStyles();

    AppStartup.requestAppStart(getApplicationContext(), this);
    LocationManager manager = LocationManager.getInstance(null,this);
    manager.requestPermission(this);
    manager.startLocation();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The chart is refreshed only once the first fragment is attached; the cast relies on index 0
    // being the CarInsuranceFragment added in initViews.
    if (fragments != null && fragments.get(0).getContext() != null && fragments.get(0).isAdded()) {
      CarInsuranceFragment fragment = (CarInsuranceFragment) fragments.get(0);
      CarInsuranceResultFragment.CalcResult result = fragment.calculateResult();
      if (result != null) {
        fragment.showResult(result);
      }
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  private void initViews() {
    titlesLayout = findViewById(R.id.insurance_pager_titles);
    pager = findViewById(R.id.insurance_pager);
    pager.addOnPageChangeListener(this);
    // With only two pages this keeps both fragments alive, so onResume can reach the first one.
    pager.setOffscreenPageLimit(4);
    fragments.add(new CarInsuranceFragment());
    fragments.add(new DiscoveryFragment());
    pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
    pager.setAdapter(pagerAdapter);
    pager.setCurrentItem(0);

    findViewById(R.id.car_insurance_layout).setOnClickListener(this);
    findViewById(R.id.discovery_layout).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.car_insurance_layout:
        pager.setCurrentItem(0, false);
        break;
      case R.id.discovery_layout:
        pager.setCurrentItem(1, false);
        break;
    }
  }

  private void updateTabStyles() {
    int position = pager.getCurrentItem();
    TextView[] titles = new TextView[]{
        (TextView) ViewFinder.findView(titlesLayout, R.id.car_insurance_text),
        (TextView) ViewFinder.findView(titlesLayout, R.id.discovery_text),
    };

    ImageView[] images = new ImageView[]{
        (ImageView) ViewFinder.findView(titlesLayout, R.id.car_insurance_img),
        (ImageView) ViewFinder.findView(titlesLayout, R.id.discovery_img),
    };

    int uColor = ContextCompat.getColor(this, R.color.text_tab_unselected_color);
    int sColor = ContextCompat.getColor(this, R.color.text_tab_selected_color);
    // The tab at the pager's position gets the selected color and icon; every other tab gets the
    // unselected ones.
    for (int i = 0; i < titles.length; i++) {
      if (i == position) {
        titles[i].setTextColor(sColor);
        images[i].setImageDrawable(ContextCompat.getDrawable(this, selectedIcons[i]));
      } else {
        titles[i].setTextColor(uColor);
        images[i].setImageDrawable(ContextCompat.getDrawable(this, unselectedIcons[i]));
      }
    }
  }

  @Override
  public void onStarted() {
    checkUpdate();
  }

  @Override
  public void restart(int page, boolean smoothScroll) {
    pager.setCurrentItem(page, smoothScroll);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    updateTabStyles();
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  private void checkUpdate() {
    AppVersionInfo info = AppUpdateCache.loadConfig(this);
    if (info != null) {
      String version = AppUtils.getAppVersionName(this);
      if (isNewerVersion(version, info.getAppversion())) {
        handleUpdateInfo(this, info);
      }
    }
  }

  public void handleUpdateInfo(Context context, AppVersionInfo info) {
    if (!TextUtils.isEmpty(info.getUrl()) && !TextUtils.isEmpty(info.getContent())
        && !TextUtils.isEmpty(info.getType()) && !TextUtils.isEmpty(info.getAppversion())) {
      String lastday = AppUtils.getString(context, "CHECK_UPDATE_TIME");
      boolean check = true;
      if (!StringUtils.isEmpty(lastday)) {
        String today = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        // The date difference in whole days; under one day means a prompt was already shown today,
        // so an optional update is not offered again.
        if (DateUtils.getDiffMillis("yyyy-MM-dd", lastday, today) / (1000 * 60 * 60 * 24) < 1) {
          check = false;
        }
      }
      // Type "1" prompts on every check regardless of the date; any other type prompts at most
      // once a day. Both branches store today's date.
      if ("1".equals(info.getType())) {
        showUpdateDialog(info);
        AppUtils.putString(context, "CHECK_UPDATE_TIME", DateUtils.getCurrentDate(context.getString(R.string.time_fortmat_nyr)));
      } else if (check) {
        showUpdateDialog(info);
        AppUtils.putString(context, "CHECK_UPDATE_TIME", DateUtils.getCurrentDate(context.getString(R.string.time_fortmat_nyr)));
      }

    }
  }

  private void showUpdateDialog(final AppVersionInfo info) {
    if (isStopped()) {
      return;
    }
    // The dialog is built once and reused, so its buttons and cancelable flag come from the first
    // info passed; later calls only replace the title and message.
    if (updateDialog == null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this)
          .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              Uri uri = Uri.parse(info.getUrl());
              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
              // NEW_TASK lets the link open in whatever app handles the URL.
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(intent);
            }
          });
      // 非强制更新，可以取消
      if ("0".equals(info.getType())) {
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Only the optional type "0" gets a cancel button and can be dismissed.
                updateDialog.cancel();
              }
            }
        );
        builder.setCancelable(true);
      } else {
        builder.setCancelable(false);
      }
      updateDialog = builder.create();
    }

    // Each ';'-separated part of the content becomes its own line, with no trailing newline.
    String[] temp = info.getContent().split(";");
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < temp.length; i++) {
      sb.append(temp[i]);
      if (i != temp.length - 1) {
        sb.append("\n");
      }
    }

    updateDialog.setTitle("版本升级");
    updateDialog.setMessage(sb.toString());
    updateDialog.show();
  }

  /**
   * The dot-separated parts are compared as numbers from the left, a missing part counting as 0, so
   * "1.1.0" is newer than "1.0.10". An empty input, or -1 from the parse of any part, means no
   * update. An equal version also means no update.
   */
  public static boolean isNewerVersion(String appversion, String serverVersion) {
    boolean update = false;
    if (StringUtils.isEmpty(appversion) || StringUtils.isEmpty(serverVersion)) {
      return false;
    }
    String[] appParts = appversion.trim().split("\\.");
    String[] serverParts = serverVersion.trim().split("\\.");
    int diff = 0;
    // Runs to the longer part count, so "1.0" against "1.0.1" compares a third part of 0 with 1.
    for (int i = 0; i < Math.max(appParts.length, serverParts.length); i++) {
      int appver = i < appParts.length ? NumberUtils.parseVersion(appParts[i]) : 0;
      int server = i < serverParts.length ? NumberUtils.parseVersion(serverParts[i]) : 0;
      if (appver == -1 || server == -1) {
        return false;
      }
      // Only the first differing part sets diff, yet later parts are still parsed so any -1
      // returns false; for app "1.0.10" and server "1.1.0", part 1 sets diff to 1 and part 2 (0 −
      // 10) is ignored, giving true.
      if (diff == 0) {
        diff = server - appver;
      }
    }
    if (diff > 0) {
      update = true;
    }
    return update;
  }


}
