/*
 * Shows one calculation as a pie chart: onCreateView reads a CalcResult from the arguments under
 * "PARAM_CAR_INSURANCE_CALC_RESULT_DATA", and initViews sizes the pie and calls showResult, which
 * splits the two values into slices and draws them 300 ms later on the main looper. When the host
 * activity implements CalcController, the recalculate button calls restart(0, true) on it to
 * return to the first page; the detail button opens CarInsuranceConfigActivity.
 */
package com.lormevio.insurance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormevio.utils.AppUtils;
import com.lormevio.utils.NumberUtils;
import com.lormevio.nets.CalcController;
import com.lormevio.ui.FundFormPieView;
import com.lormevio.ui.PieItem;
import com.youyu.yystat.YyStat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarInsuranceResultFragment extends BaseFragment {

  private FundFormPieView pieView;
  private TextView totalText;

  private Handler handler = new Handler(Looper.getMainLooper());
  private CalcResult calcResult;
  /**
   * Set in onAttach only when the host implements CalcController; otherwise it stays null and the
   * recalculate button only logs its event.
   */
  private CalcController calcController;

  /**
   * Carries the two premium amounts, index 0 compulsory and index 1 commercial; Serializable so it
   * can be passed in a fragment's argument Bundle.
   */
  public static class CalcResult implements Serializable {
    private double[] values;

    public double[] getValues() {
      return values;
    }

    public void setValues(double[] values) {
      this.values = values;
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof CalcController) {
      calcController = (CalcController) context;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (getArguments() != null) {
      Serializable data = getArguments().getSerializable("PARAM_CAR_INSURANCE_CALC_RESULT_DATA");
      if (data != null) {
        // The cast assumes anything stored under this key is a CalcResult.
        calcResult = (CalcResult) data;
      }
    }

    View root = inflater.inflate(R.layout.fragment_car_insurance_result, container, false);
    initViews(root);
    return root;
  }

  private void initViews(View root) {
    pieView = root.findViewById(R.id.insurance_pie);
    totalText = root.findViewById(R.id.insurance_pie_total_text);
    DisplayMetrics dm = AppUtils.getDisplayMetrics(getActivity());
    int height = dm.widthPixels;
    int margin = -(int) (height * 0.13f);
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pieView.getLayoutParams();
    lp.height = height;
    lp.topMargin = margin;
    lp.bottomMargin = margin;
    pieView.setLayoutParams(lp);

    root.findViewById(R.id.car_insurance_resubmit_btn).setOnClickListener(this);
    root.findViewById(R.id.car_insurance_detail_btn).setOnClickListener(this);
    // Runs before the view is returned, so a missing argument shows the error toast on creation.
    showResult(calcResult, true);
  }

  public void showResult(CalcResult result, boolean animation) {
    calcResult = result;
    if (calcResult != null && calcResult.getValues() != null) {
      double safe = calcResult.getValues()[0];
      double business = calcResult.getValues()[1];
      final double total = safe + business;

      float businessPrecent;
      float safePrecent;
      // Same split as the input page: both zero gives half each; safe 500 and business 1500 gives
      // total 2000, safePrecent 0.25 and businessPrecent 0.75.
      if (safe == business && safe == 0) {
        businessPrecent = 0.5f;
        safePrecent = 0.5f;
      } else {
        safePrecent = (float) (safe / total);
        businessPrecent = 1.f - safePrecent;
      }

      int[] colors = getContext().getResources().getIntArray(R.array.pie_area_colors);
      final List<PieItem> pieItems = new ArrayList<>();
      // Each slice is added only for a positive amount, or for both when both are zero.
      if (business > 0 || (safe == business && safe == 0)) {
        pieItems.add(new PieItem(NumberUtils.formatMoney(business, 0) + "元", "商业保险", businessPrecent, colors[1]));
      }
      if (safe > 0 || (safe == business && safe == 0)) {
        pieItems.add(new PieItem(NumberUtils.formatMoney(safe, 0) + "元", "强制保险", safePrecent, colors[0]));
      }

      if (animation) {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            totalText.setText(NumberUtils.formatMoney(total, 0) + "元");
            pieView.setItems(pieItems, true);
          }
        }, 300);
      } else {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            totalText.setText(NumberUtils.formatMoney(total, 0) + "元");
            pieView.setItems(pieItems, true);
          }
        }, 300);
      }
    } else {
      showToast("页面错误，没有获取到计算结果");
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.car_insurance_resubmit_btn:
        if(calcController!=null){
          calcController.restart(0,true);
        }
        YyStat.onEvent(getContext(), "carInsuarance_recalculation_chartpage_onlick", null);
        break;
      case R.id.car_insurance_detail_btn:
        // Opens the detail screen without checking the price.
        startActivity(new Intent(getContext(), CarInsuranceConfigActivity.class));
        YyStat.onEvent(getContext(),"carInsuarance_viewdetails_onlick",null);
        break;
    }
  }
}
