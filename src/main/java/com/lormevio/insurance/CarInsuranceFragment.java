/*
 * Lets the user enter a bare car price and toggle a seat category, stores both in the
 * InsuranceConfig singleton, and redraws a pie chart of the two premium parts after each change.
 * Each change runs calculateResult, which returns values {0, 0} for an empty or non-positive
 * price, the config's calculate output otherwise, or null after a DataException; showResult then
 * turns the pair into slices. Drawing is deferred: showResult stores total and pieItems in fields
 * and posts updateRunnable 400 ms later on the main looper, cancelling any pending post first, so
 * quick typing only draws the last result. The detail button opens CarInsuranceConfigActivity only
 * for a positive price.
 */
package com.lormevio.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lormevio.utils.AppUtils;
import com.lormevio.utils.DecimalDigitsInputFilter;
import com.lormevio.utils.NumberUtils;
import com.lormevio.ui.FundFormPieView;
import com.lormevio.ui.PieItem;
import com.lormevio.update.DataException;
import com.lormevio.update.InsuranceConfig;
import com.youyu.yystat.YyStat;

import java.util.ArrayList;
import java.util.List;

public class CarInsuranceFragment extends BaseFragment implements ViewSwitcher.ViewFactory {
  private EditText priceEdit;
  private TextSwitcher seatsSwitcher;
  private TextView pieTotalText;
  private FundFormPieView pieView;
  private FrameLayout pieLayout;
  private TextView detailButton;
  /**
   * Main-looper handler, so updateRunnable touches the views on the UI thread; one shared instance
   * lets showResult cancel a pending draw.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * total and pieItems are written by showResult just before updateRunnable is posted and read
   * when it runs, so they always hold the latest non-zero result.
   */
  private Double total;
  private List<PieItem> pieItems;
  private Runnable updateRunnable = new Runnable() {
    @Override
    public void run() {
      // Guards a run that happens before initViews has assigned the views.
      if (pieLayout != null && detailButton != null) {
        setPieLayoutVisible(true);
        pieTotalText.setText(NumberUtils.formatMoney(total, 0) + "元");
        pieView.setItems(pieItems, true);
      }
    }
  };


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_car_insurance, container, false);
    initViews(root);
    // Must follow initViews: it writes into priceEdit and seatsSwitcher, and setting the price
    // text fires the watcher added there, which saves the price and recalculates.
    restoreSavedState();
    return root;
  }

  private void restoreSavedState() {
    try {
      double v = InsuranceConfig.getInstance().getCarPrice();
      priceEdit.setText(NumberUtils.formatDecimal(v, 2));
      // Puts the cursor after the restored text.
      priceEdit.setSelection(priceEdit.getText().length());
    } catch (DataException e) {
      priceEdit.setText("");
    }
    // Seat type "1" maps to the under-six-seats label and any other value to the over-six label;
    // onClick flips the same flag.
    if ("1".equals(InsuranceConfig.getInstance().getSeatsType())) {
      seatsSwitcher.setCurrentText("家庭6座以下");
    } else {
      seatsSwitcher.setCurrentText("家庭6座以上");
    }
  }

  private void initViews(View root) {
    TextView title = root.findViewById(R.id.toolbar_title);
    title.setText("车险计算器");

    priceEdit = root.findViewById(R.id.car_insurance_price_edit);
    // The length filter caps the text at 7 characters, decimal point included.
    priceEdit.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2), new InputFilter.LengthFilter(7)});
    priceEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Non-empty text gets the normal item size and empty text the smaller description size.
        if (!TextUtils.isEmpty(s.toString())) {
          priceEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.common_item_normal_size));
        } else {
          priceEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.common_item_desc_size));
        }
        // The trimmed text is saved before calculateResult so calculate sees the new price; a null
        // result leaves the chart as it was.
        InsuranceConfig.getInstance().setCarPrice(s.toString().trim());
        CarInsuranceResultFragment.CalcResult result = calculateResult();
        if (result != null) {
          showResult(result);
        }
      }
    });

    seatsSwitcher = root.findViewById(R.id.car_insurance_seats_view);
    Animation animIn = AnimationUtils.loadAnimation(getContext(), R.anim.left_in);
    Animation animOut = AnimationUtils.loadAnimation(getContext(), R.anim.right_out);
    // The factory must be set before setCurrentText or setText, since TextSwitcher builds its two
    // child views through makeView.
    seatsSwitcher.setFactory(this);
    seatsSwitcher.setInAnimation(animIn);
    seatsSwitcher.setOutAnimation(animOut);

    root.findViewById(R.id.car_insurance_price_layout).setOnClickListener(this);
    root.findViewById(R.id.car_insurance_seats_layout).setOnClickListener(this);

    pieView = root.findViewById(R.id.insurance_pie);
    pieTotalText = root.findViewById(R.id.insurance_pie_total_text);
    // The pie is made square to the screen width with a negative margin of 13% above and below; a
    // 1080 px wide screen gives height 1080 and margins of -140 (1080 × 0.13 = 140.4, truncated).
    DisplayMetrics dm = AppUtils.getDisplayMetrics(getActivity());
    int height = dm.widthPixels;
    int margin = -(int) (height * 0.13f);
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pieView.getLayoutParams();
    lp.height = height;
    lp.topMargin = margin;
    lp.bottomMargin = margin;
    pieView.setLayoutParams(lp);
    pieLayout = root.findViewById(R.id.insurance_pie_layout);

    detailButton = root.findViewById(R.id.car_insurance_detail_btn);
    detailButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.car_insurance_price_layout:
        AppUtils.showSoftInput(getContext(), priceEdit);
        break;
      case R.id.car_insurance_seats_layout:
        // setText here plays the in/out animations, unlike setCurrentText used on restore; the
        // recalculation below picks up the new seat type.
        if ("1".equals(InsuranceConfig.getInstance().getSeatsType())) {
          InsuranceConfig.getInstance().setSeatsType("0");
          seatsSwitcher.setText("家庭6座以上");
        } else {
          InsuranceConfig.getInstance().setSeatsType("1");
          seatsSwitcher.setText("家庭6座以下");
        }
        CarInsuranceResultFragment.CalcResult result = calculateResult();
        if (result != null) {
          showResult(result);
        }
        break;
      case R.id.car_insurance_detail_btn:
        String carPrice = priceEdit.getText().toString().trim();
        // Same validation as calculateResult: an empty or non-positive price reopens the keyboard
        // instead of leaving the page.
        if (TextUtils.isEmpty(carPrice)) {
          showToast("请输入裸车价格");
          AppUtils.showSoftInput(getContext(), priceEdit);
        } else if (NumberUtils.parseDouble(carPrice) <= 0) {
          showToast("裸车价格必须大于0");
          AppUtils.showSoftInput(getContext(), priceEdit);
        } else {
          startActivity(new Intent(getContext(), CarInsuranceConfigActivity.class));
          getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
          YyStat.onEvent(getContext(), "carInsuarance_viewdetails_onlick", null);
        }
        break;
    }
  }

  @Override
  public View makeView() {
    TextView t = new TextView(getContext());
    t.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.common_divider_height), 0, getContext().getResources().getDimensionPixelSize(R.dimen.common_divider_height), 0);
    t.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.common_item_normal_size));
    t.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary_color));
    return t;
  }

  /**
   * Returns a result whose values are {0, 0} when there is no usable price, so showResult hides
   * the chart; returns null after a calculation error, with a toast, and callers skip showResult
   * then.
   */
  public CarInsuranceResultFragment.CalcResult calculateResult() {
    CarInsuranceResultFragment.CalcResult result = new CarInsuranceResultFragment.CalcResult();
    String priceStr = priceEdit.getText().toString().trim();
    if (TextUtils.isEmpty(priceStr)) {
      result.setValues(new double[]{0, 0});
    } else if (NumberUtils.parseDouble(priceStr) <= 0) {
      result.setValues(new double[]{0, 0});
    } else {
      try {
        result.setValues(InsuranceConfig.getInstance().calculate());
      } catch (DataException e) {
        showToast("计算过程中发生错误, " + e.getMessage());
        result = null;
      }
    }
    return result;
  }

  public void showResult(CarInsuranceResultFragment.CalcResult result) {
    if (result != null && result.getValues() != null) {
      // values[0] is the compulsory part and values[1] the commercial part.
      final double safe = result.getValues()[0];
      final double business = result.getValues()[1];
      final double total = safe + business;

      final float businessPrecent;
      final float safePrecent;
      // When both are zero the split is fixed at half each, avoiding 0/0; otherwise, e.g. safe 950
      // and business 3050, total 4000, safePrecent 0.2375 and businessPrecent 0.7625.
      if (safe == business && safe == 0) {
        businessPrecent = 0.5f;
        safePrecent = 0.5f;
      } else {
        safePrecent = (float) (safe / total);
        businessPrecent = 1.f - safePrecent;
      }
      int[] colors = getContext().getResources().getIntArray(R.array.pie_area_colors);
      final List<PieItem> pieItems = new ArrayList<>();
      // A slice is added only for a positive amount, or for both in the all-zero case; the
      // commercial slice always comes first.
      if (business > 0 || (safe == business && safe == 0)) {
        pieItems.add(new PieItem(NumberUtils.formatMoney(business, 0) + "元", "商业保险", businessPrecent, colors[1]));
      }
      if (safe > 0 || (safe == business && safe == 0)) {
        pieItems.add(new PieItem(NumberUtils.formatMoney(safe, 0) + "元", "强制保险", safePrecent, colors[0]));
      }
      // Cancels any draw still waiting, so an older result cannot overwrite this one.
      handler.removeCallbacks(updateRunnable);
      // A zero result hides the chart and detail button at once instead of waiting for the delay.
      if (safe == business && safe == 0) {
        setPieLayoutVisible(false);
        pieTotalText.setText("");
        pieView.setItems(null, true);
      } else {
        this.total = total;
        this.pieItems = pieItems;
        handler.postDelayed(updateRunnable, 400);
      }

    } else {
      showToast("页面错误，没有获取到计算结果");
    }
  }

  private void setPieLayoutVisible(boolean b) {
    if (b) {
      pieLayout.setVisibility(View.VISIBLE);
      detailButton.setVisibility(View.VISIBLE);
    } else {
      pieLayout.setVisibility(View.GONE);
      detailButton.setVisibility(View.GONE);
    }
  }
}
