/*
 * Screen for choosing car insurance coverages and their payout options, kept in step with the
 * InsuranceConfig singleton in both directions. User input flows out through onClick and
 * onCheckChanging, which write choices into InsuranceConfig. Data flows back in through onMessage,
 * keyed by coverage strings, which redraws prices, check marks and option radio groups. onCreate
 * must bind the views before registering as a listener and calling loadAllItems, because every
 * onMessage branch writes to those views; onDestroy unregisters again. For three coverages the
 * chosen option is stored as a child-index string, so the order of the radio buttons must match
 * the order of InsuranceConfig's lists.
 */
package com.lormevio.insurance;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lormevio.utils.NumberUtils;
import com.lormevio.model.InsurePrice;
import com.lormevio.model.InsuranceRate;
import com.lormevio.update.DataException;
import com.lormevio.update.InsuranceConfig;
import com.lormevio.update.MessageListener;
import com.lormevio.update.UpdateException;
import com.lormevio.ui.CheckedTextViewEx;
import com.lormevio.ui.FNRadioGroup;
import com.lormevio.ui.FooterListener;
import com.youyu.yystat.YyStat;

import java.util.List;

public class CarInsuranceConfigActivity extends BaseActivity implements MessageListener, FooterListener {

    private CheckedTextViewEx jqxCheck; // 交强险
    /**
     * Holds the formatted premium, or empty text when InsuranceConfig throws DataException; every
     * other *Text field follows the same rule.
     */
    private TextView jqxText;

    private CheckedTextViewEx dsfzrxCheck; // 第三者责任险
    private TextView dsfzrxText;
    /**
     * Rebuilt on each DSFZRX message with one button per price, in list order, so a child's
     * position doubles as the payout index stored in InsuranceConfig.
     */
    private FNRadioGroup dsfzrxPeifuGroup;

    private CheckedTextViewEx clssxCheck; // 车辆损失险
    private TextView clssxText;

    private CheckedTextViewEx qcdqxCheck; // 全车盗抢险
    private TextView qcdqxText;

    private CheckedTextViewEx blddpsxCheck; // 玻璃单独破碎险
    private TextView blddpsxText;
    /**
     * Bound to the sfwjkc group ids. Its options are labelled with each rate's insurance type
     * instead of an amount, and the chosen position is stored through setBlddpsxIndex.
     */
    private FNRadioGroup blddpsxPeifuGroup;

    private CheckedTextViewEx zrssxCheck; // 自燃损失险
    private TextView zrssxText;

    private CheckedTextViewEx bjmpxCheck; // 不计免赔险
    private TextView bjmpxText;

    private CheckedTextViewEx wgzrxCheck; // 无过责任险
    private TextView wgzrxText;

    private CheckedTextViewEx csryzrxCheck; // 车上人员责任险
    private TextView csryzrxText;

    private CheckedTextViewEx cshhxCheck; // 车身划痕险
    private TextView cshhxText;
    /**
     * Built like dsfzrxPeifuGroup from the CSHHX price list, with the chosen position stored
     * through setCshhxIndex.
     */
    private FNRadioGroup cshhxPeifuGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_insurance_config);
        // Views must be bound first, because loadAllItems and any message from InsuranceConfig
        // write straight into these fields.
        initViews();
        // From here InsuranceConfig can call onMessage with coverage keys; the matching removal is
        // in onDestroy.
        InsuranceConfig.getInstance().addMessageListener(this);
        // 更新所有的险种显示的信息
        loadAllItems();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar title is blanked because the toolbar_title TextView set just below
        // carries the visible title.
        getSupportActionBar().setTitle("");
        toolbar.setNavigationIcon(R.drawable.insurance_left_blue_arrow);
        ((TextView)findViewById(R.id.toolbar_title)).setText("保费明细");

        // 交强险
        jqxCheck = findViewById(R.id.insurance_jqx_check);
        jqxText = findViewById(R.id.insurance_jqx_text);
        // 第三者责任险
        dsfzrxCheck = findViewById(R.id.insurance_dsfzrx_check);
        dsfzrxCheck.setOnCheckedChangeListener(this);
        dsfzrxText = findViewById(R.id.insurance_dsfzrx_text);
        dsfzrxPeifuGroup = findViewById(R.id.insurance_dsfzrx_peifu_group);
        // 车辆损失险
        clssxCheck = findViewById(R.id.insurance_clssx_check);
        clssxText = findViewById(R.id.insurance_clssx_text);
        // 全车盗抢险
        qcdqxCheck = findViewById(R.id.insurance_qcdqx_check);
        qcdqxText = findViewById(R.id.insurance_qcdqx_text);
        // 玻璃单独破碎险
        blddpsxCheck = findViewById(R.id.insurance_blddpsx_check);
        blddpsxText = findViewById(R.id.insurance_blddpsx_text);
        // The glass coverage uses sfwjkc ids rather than peifu ids; onClick and the
        // BLDDPSX_SFWJKC_INDEX branch refer to the same ids.
        blddpsxPeifuGroup = findViewById(R.id.insurance_blddpsx_sfwjkc_group);
        // 自燃损失险
        zrssxCheck = findViewById(R.id.insurance_zrssx_check);
        zrssxText = findViewById(R.id.insurance_zrssx_text);
        // 不计免赔险
        bjmpxCheck = findViewById(R.id.insurance_bjmpx_check);
        bjmpxText = findViewById(R.id.insurance_bjmpx_text);
        // 无过责任险
        wgzrxCheck = findViewById(R.id.insurance_wgzrx_check);
        wgzrxText = findViewById(R.id.insurance_wgzrx_text);
        // 车上人员责任险
        csryzrxCheck = findViewById(R.id.insurance_csryzrx_check);
        csryzrxText = findViewById(R.id.insurance_csryzrx_text);
        // 车身划痕险
        cshhxCheck = findViewById(R.id.insurance_cshhx_check);
        cshhxText = findViewById(R.id.insurance_cshhx_text);
        cshhxPeifuGroup = findViewById(R.id.insurance_cshhx_peifu_group);
        // Each id here needs a matching case in onClick, since the switch there has no default.
        // JQX has only a row entry, so it gets no tip dialog.
        bindClickListeners(
                R.id.insurance_jqx_layout,
                // 第三者责任险
                R.id.insurance_dsfzrx_layout,
                R.id.insurance_dsfzrx_icon,
                R.id.insurance_dsfzrx_peifu_group_head_layout,
                // 车辆损失险
                R.id.insurance_clssx_layout,
                R.id.insurance_clssx_icon,
                // 全车盗抢险
                R.id.insurance_qcdqx_layout,
                R.id.insurance_qcdqx_icon,
                // 玻璃单独破碎险
                R.id.insurance_blddpsx_layout,
                R.id.insurance_blddpsx_icon,
                R.id.insurance_blddpsx_sfwjkc_group_head_layout,
                // 自燃损失险
                R.id.insurance_zrssx_layout,
                R.id.insurance_zrssx_icon,
                // 不计免赔险
                R.id.insurance_bjmpx_layout,
                R.id.insurance_bjmpx_icon,
                // 无过责任险
                R.id.insurance_wgzrx_layout,
                R.id.insurance_wgzrx_icon,
                // 车上人员责任险
                R.id.insurance_csryzrx_layout,
                R.id.insurance_csryzrx_icon,
                // 车身划痕险
                R.id.insurance_cshhx_layout,
                R.id.insurance_cshhx_icon,
                R.id.insurance_cshhx_peifu_group_head_layout,
                // 重新计算
                R.id.car_insurance_resubmit_btn);
        // onCheckChanging switches on these views' ids to write each check change into
        // InsuranceConfig.
        setCheckListeners(jqxCheck, dsfzrxCheck, clssxCheck, qcdqxCheck, blddpsxCheck, zrssxCheck,
                bjmpxCheck, wgzrxCheck, csryzrxCheck, cshhxCheck);
    }

    /**
     * Replays each base coverage key through onMessage so the screen matches InsuranceConfig's
     * current state. The *_INDEX keys are not sent here, so option headers and per-option premiums
     * change only when a message carrying those keys arrives.
     */
    public void loadAllItems() {
        // 交强险
        onMessage("JQX");
        // 第三者责任险
        onMessage("DSFZRX");
        // 车辆损失险
        onMessage("CLSSX");
        // 全车盗抢险
        onMessage("QCDQX");
        // 玻璃单独破碎险
        onMessage("BLDDPSX");
        // 自燃损失险
        onMessage("ZRSSX");
        // 不计免赔险
        onMessage("BJMPX");
        // 无过责任险
        onMessage("WGZRX");
        // 车上人员责任险
        onMessage("CSRYZRX");
        // 车身划痕险
        onMessage("CSHHX");
    }

    @Override
    public void onMessage(String messageType) {
        // 交强险
        switch (messageType) {
            case "JQX":
                try {
                    double price = InsuranceConfig.getInstance().getJqxPrice();
                    jqxText.setText(NumberUtils.formatPrice(price, 0));
                } catch (DataException e) {
                    // Clearing the text, instead of leaving it, keeps a premium from an earlier
                    // state off the screen.
                    jqxText.setText("");
                }
                jqxCheck.setChecked(InsuranceConfig.getInstance().isJqxChecked());
                break;
            case "DSFZRX":
        // 第三者责任险
                try {
                    List<InsurePrice> prices = InsuranceConfig.getInstance().getDsfzrxPrices();
                    // A null or empty list leaves the existing buttons and listener as they were;
                    // the check mark below is still refreshed.
                    if (prices != null && prices.size() > 0) {
                        dsfzrxPeifuGroup.setChildMargin(0, 0,
                                getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_right),
                                getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_bottom));
                        // Turns the checked button back into its position among the group's
                        // children and stores it as a string; tapping the second button stores
                        // "1".
                        dsfzrxPeifuGroup.setOnCheckedChangeListener(new FNRadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(FNRadioGroup group, int checkedId) {
                                RadioButton radioButton = group.findViewById(checkedId);
                                int index = group.indexOfChild(radioButton);
                                InsuranceConfig.getInstance().setDsfzrxPeifuIndex(String.valueOf(index));
                            }
                        });
                        // Cleared before re-inflating so repeated DSFZRX messages do not stack
                        // duplicate buttons. Children are then added in prices order, which keeps
                        // child index and list index interchangeable.
                        dsfzrxPeifuGroup.removeAllViews();
                        // The stored index is parsed with 0 passed as the default. If it is not
                        // below prices.size(), the loop checks no button.
                        int index = NumberUtils.parseIndex(InsuranceConfig.getInstance().getDsfzrxPeifuIndex(), 0);
                        for (int i = 0; i < prices.size(); i++) {
                            // Inflated with a null parent, so the item layout's own size params
                            // are not applied; addView supplies width and height from dimension
                            // resources instead.
                            RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.layout_car_insurance_radio_btn_item, null);
                            // The label is the payout amount: the price string is parsed and then
                            // formatted for display. It is separate from the premium shown in
                            // dsfzrxText.
                            radioButton.setText(NumberUtils.formatAmount(NumberUtils.parsePrice(prices.get(i).getPeifuPrice())));
                            dsfzrxPeifuGroup.addView(radioButton,
                                    getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_width),
                                    getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_height));
                            if (index == i) {
                                radioButton.setChecked(true);
                            }
                        }
                    }
                } catch (DataException e) {
                }
                // Also reached after a DataException, so the check mark still follows
                // isDsfzrxChecked().
                dsfzrxCheck.setChecked(InsuranceConfig.getInstance().isDsfzrxChecked());
                break;
            // Refreshes the header label and premium for the chosen payout. With a stored "2" and
            // three buttons, 2 < 3 passes, so the header copies the third button's text and
            // dsfzrxText shows getDsfzrxPeifuPrice(). An index of 3 or more, or a group not filled
            // yet, leaves both untouched.
            case "DSFZRX_PEIFU_INDEX": {
                int index = NumberUtils.parseIndex(InsuranceConfig.getInstance().getDsfzrxPeifuIndex(), 0);
                // The null check covers a message that arrives before initViews has bound the
                // group.
                if (dsfzrxPeifuGroup != null && index < dsfzrxPeifuGroup.getChildCount()) {
                    RadioButton radioButton = (RadioButton) dsfzrxPeifuGroup.getChildAt(index);
                    TextView view = findViewById(R.id.insurance_dsfzrx_peifu_group_head_text);
                    view.setText(radioButton.getText());
                    try {
                        double price = InsuranceConfig.getInstance().getDsfzrxPeifuPrice();
                        dsfzrxText.setText(NumberUtils.formatPrice(price, 0));
                    } catch (DataException e) {
                        dsfzrxText.setText("");
                    }
                }
                break;
            }
            case "CLSSX":
        // 车辆损失险
                try {
                    double price = InsuranceConfig.getInstance().getClssxPrice();
                    clssxText.setText(NumberUtils.formatPrice(price, 0));
                } catch (DataException e) {
                    clssxText.setText("");
                }
                clssxCheck.setChecked(InsuranceConfig.getInstance().isClssxChecked());
                break;
            case "QCDQX":
        // 全车盗抢险
                try {
                    double price = InsuranceConfig.getInstance().getQcdqxPrice();
                    qcdqxText.setText(NumberUtils.formatPrice(price, 0));
                } catch (DataException e) {
                    qcdqxText.setText("");
                }
                qcdqxCheck.setChecked(InsuranceConfig.getInstance().isQcdqxChecked());
                break;
            // Same rebuild pattern as DSFZRX, but the options come from the rate list and carry
            // each rate's insurance type as their label.
            case "BLDDPSX":
        // 玻璃单独破碎险
                try {
                    List<InsuranceRate> rates = InsuranceConfig.getInstance().getBlddpsxRates();
                    if (rates != null && rates.size() > 0) {
                        blddpsxPeifuGroup.setChildMargin(0, 0,
                                getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_right),
                                getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_bottom));
                        blddpsxPeifuGroup.setOnCheckedChangeListener(new FNRadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(FNRadioGroup group, int checkedId) {
                                RadioButton radioButton = group.findViewById(checkedId);
                                int index = group.indexOfChild(radioButton);
                                InsuranceConfig.getInstance().setBlddpsxIndex(String.valueOf(index));
                            }
                        });
                        blddpsxPeifuGroup.removeAllViews();
                        // Parsed with 0 as the default, like the DSFZRX index; a value past the
                        // last rate checks no button.
                        int index = NumberUtils.parseIndex(InsuranceConfig.getInstance().getBlddpsxIndex(), 0);
                        for (int i = 0; i < rates.size(); i++) {
                            RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.layout_car_insurance_radio_btn_item, null);
                            radioButton.setText(rates.get(i).getInsuranceType());
                            blddpsxPeifuGroup.addView(radioButton,
                                    getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_width),
                                    getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_height));
                            if (index == i) {
                                radioButton.setChecked(true);
                            }
                        }
                    }
                } catch (DataException e) {
                }
                // Runs whether or not the rates loaded, so the check mark follows
                // isBlddpsxChecked().
                blddpsxCheck.setChecked(InsuranceConfig.getInstance().isBlddpsxChecked());
                break;
            // Mirrors DSFZRX_PEIFU_INDEX for the glass group, reading getBlddpsxIndex for the
            // header and getBlddpsxPeifuPrice for the premium.
            case "BLDDPSX_SFWJKC_INDEX": {
                int index = NumberUtils.parseIndex(InsuranceConfig.getInstance().getBlddpsxIndex(), 0);
                if (blddpsxPeifuGroup != null && index < blddpsxPeifuGroup.getChildCount()) {
                    RadioButton radioButton = (RadioButton) blddpsxPeifuGroup.getChildAt(index);
                    TextView view = findViewById(R.id.insurance_blddpsx_sfwjkc_group_head_text);
                    view.setText(radioButton.getText());
                    try {
                        double price = InsuranceConfig.getInstance().getBlddpsxPeifuPrice();
                        blddpsxText.setText(NumberUtils.formatPrice(price, 0));
                    } catch (DataException e) {
                        blddpsxText.setText("");
                    }
                }
                break;
            }
            case "ZRSSX":
        // 自燃损失险
                try {
                    double price = InsuranceConfig.getInstance().getZrssxPrice();
                    zrssxText.setText(NumberUtils.formatPrice(price, 0));
                } catch (DataException e) {
                    zrssxText.setText("");
                }
                zrssxCheck.setChecked(InsuranceConfig.getInstance().isZrssxChecked());
                break;
            case "BJMPX":
        // 不计免赔险
                try {
                    double price = InsuranceConfig.getInstance().getBjmpxPrice();
                    bjmpxText.setText(NumberUtils.formatPrice(price, 0));
                } catch (DataException e) {
                    bjmpxText.setText("");
                }
                bjmpxCheck.setChecked(InsuranceConfig.getInstance().isBjmpxChecked());
                break;
            case "WGZRX":
        // 无过责任险
                try {
                    double price = InsuranceConfig.getInstance().getWgzrxPrice();
                    wgzrxText.setText(NumberUtils.formatPrice(price, 0));
                } catch (DataException e) {
                    wgzrxText.setText("");
                }
                wgzrxCheck.setChecked(InsuranceConfig.getInstance().isWgzrxChecked());
                break;
            case "CSRYZRX":
        // 车上人员责任险
                try {
                    double price = InsuranceConfig.getInstance().getCsryzrxPrice();
                    csryzrxText.setText(NumberUtils.formatPrice(price, 0));
                } catch (DataException e) {
                    csryzrxText.setText("");
                }
                csryzrxCheck.setChecked(InsuranceConfig.getInstance().isCsryzrxChecked());
                break;
            // Same as DSFZRX, but the selected position is written through setCshhxIndex.
            case "CSHHX":
        // 车身划痕险
                try {
                    List<InsurePrice> prices = InsuranceConfig.getInstance().getCshhxPrices();
                    if (prices != null && prices.size() > 0) {
                        cshhxPeifuGroup.setChildMargin(0, 0,
                                getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_right),
                                getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_bottom));
                        cshhxPeifuGroup.setOnCheckedChangeListener(new FNRadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(FNRadioGroup group, int checkedId) {
                                RadioButton radioButton = group.findViewById(checkedId);
                                int index = group.indexOfChild(radioButton);
                                InsuranceConfig.getInstance().setCshhxIndex(String.valueOf(index));
                            }
                        });
                        cshhxPeifuGroup.removeAllViews();
                        int index = NumberUtils.parseIndex(InsuranceConfig.getInstance().getCshhxIndex(), 0);
                        for (int i = 0; i < prices.size(); i++) {
                            RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.layout_car_insurance_radio_btn_item, null);
                            radioButton.setText(NumberUtils.formatAmount(NumberUtils.parsePrice(prices.get(i).getPeifuPrice())));
                            cshhxPeifuGroup.addView(radioButton,
                                    getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_width),
                                    getResources().getDimensionPixelSize(R.dimen.car_insurance_item_radio_height));
                            if (index == i) {
                                radioButton.setChecked(true);
                            }
                        }
                    }
                } catch (DataException e) {
                }
                cshhxCheck.setChecked(InsuranceConfig.getInstance().isCshhxChecked());
                break;
            // Mirrors DSFZRX_PEIFU_INDEX for the scratch group, with the bound check against
            // cshhxPeifuGroup's child count.
            case "CSHHX_PEIFU_INDEX": {
                int index = NumberUtils.parseIndex(InsuranceConfig.getInstance().getCshhxIndex(), 0);
                if (cshhxPeifuGroup != null && index < cshhxPeifuGroup.getChildCount()) {
                    RadioButton radioButton = (RadioButton) cshhxPeifuGroup.getChildAt(index);
                    TextView view = findViewById(R.id.insurance_cshhx_peifu_group_head_text);
                    view.setText(radioButton.getText());
                    try {
                        double price = InsuranceConfig.getInstance().getCshhxPeifuPrice();
                        cshhxText.setText(NumberUtils.formatPrice(price, 0));
                    } catch (DataException e) {
                        cshhxText.setText("");
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Row layouts toggle their check, icons open that coverage's tip, and group heads expand
        // or collapse the options. The check toggles are expected to reach onCheckChanging through
        // the listener set in initViews.
        switch (v.getId()) {
            case R.id.insurance_jqx_layout:
                // Flipping the check here, rather than writing to InsuranceConfig directly, sends
                // the change through the same path as a tap on the check itself.
                jqxCheck.setChecked(!jqxCheck.isChecked());
                break;
            case R.id.insurance_dsfzrx_layout:
                dsfzrxCheck.setChecked(!dsfzrxCheck.isChecked());
                break;
            case R.id.insurance_dsfzrx_icon:
                // Tip text comes from a string resource per coverage; each icon case differs only
                // in which resource it shows.
                showTipDialog(getResources().getString(R.string.car_insurance_dsfzrx_tip));
                break;
            case R.id.insurance_dsfzrx_peifu_group_head_layout:
                // Any state other than GONE, INVISIBLE included, counts as open, so the tap
                // collapses the group.
                if (View.GONE == dsfzrxPeifuGroup.getVisibility())
                    toggleDsfzrxPeifu(true);
                else
                    toggleDsfzrxPeifu(false);
                break;
            case R.id.insurance_clssx_layout:
                clssxCheck.setChecked(!clssxCheck.isChecked());
                break;
            case R.id.insurance_clssx_icon:
                showTipDialog(getResources().getString(R.string.car_insurance_clssx_tip));
                break;
            case R.id.insurance_qcdqx_layout:
                qcdqxCheck.setChecked(!qcdqxCheck.isChecked());
                break;
            case R.id.insurance_qcdqx_icon:
                showTipDialog(getResources().getString(R.string.car_insurance_qcdqx_tip));
                break;
            case R.id.insurance_blddpsx_layout:
                blddpsxCheck.setChecked(!blddpsxCheck.isChecked());
                break;
            case R.id.insurance_blddpsx_icon:
                showTipDialog(getResources().getString(R.string.car_insurance_blddpsx_tip));
                break;
            case R.id.insurance_blddpsx_sfwjkc_group_head_layout:
                if (View.GONE == blddpsxPeifuGroup.getVisibility())
                    toggleBlddpsxPeifu(true);
                else
                    toggleBlddpsxPeifu(false);
                break;
            case R.id.insurance_zrssx_layout:
                zrssxCheck.setChecked(!zrssxCheck.isChecked());
                break;
            case R.id.insurance_zrssx_icon:
                showTipDialog(getResources().getString(R.string.car_insurance_zrssx_tip));
                break;
            case R.id.insurance_bjmpx_layout:
                bjmpxCheck.setChecked(!bjmpxCheck.isChecked());
                break;
            case R.id.insurance_bjmpx_icon:
                showTipDialog(getResources().getString(R.string.car_insurance_bjmpx_tip));
                break;
            case R.id.insurance_wgzrx_layout:
                wgzrxCheck.setChecked(!wgzrxCheck.isChecked());
                break;
            case R.id.insurance_wgzrx_icon:
                showTipDialog(getResources().getString(R.string.car_insurance_wgzrx_tip));
                break;
            case R.id.insurance_csryzrx_layout:
                csryzrxCheck.setChecked(!csryzrxCheck.isChecked());
                break;
            case R.id.insurance_csryzrx_icon:
                showTipDialog(getResources().getString(R.string.car_insurance_csryzrx_tip));
                break;
            case R.id.insurance_cshhx_layout:
                cshhxCheck.setChecked(!cshhxCheck.isChecked());
                break;
            case R.id.insurance_cshhx_icon:
                showTipDialog(getResources().getString(R.string.car_insurance_cshhx_tip));
                break;
            case R.id.insurance_cshhx_peifu_group_head_layout:
                if (View.GONE == cshhxPeifuGroup.getVisibility())
                    toggleCshhxPeifu(true);
                else
                    toggleCshhxPeifu(false);
                break;
            case R.id.car_insurance_resubmit_btn:
                // Starts InsuranceMainActivity on top of this screen without finishing it, then
                // logs the recalculation event to YyStat.
                Intent intent = new Intent(this, InsuranceMainActivity.class);
                startActivity(intent);
                YyStat.onEvent(this, "carInsuarance_recalculation_detailpage_onlick", null);
                break;
        }
    }

    private void toggleDsfzrxPeifu(boolean visible) {
        // The expanded state uses triangle_blue_1 and the collapsed state uses triangle_blue_2, so
        // the head icon and the group's visibility always change together. The icon view is looked
        // up again on each call.
        if (visible) {
            ((ImageView) findViewById(R.id.insurance_dsfzrx_peifu_group_head_icon))
                    .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.insurance_triangle_blue_1));
            dsfzrxPeifuGroup.setVisibility(View.VISIBLE);
        } else {
            ((ImageView) findViewById(R.id.insurance_dsfzrx_peifu_group_head_icon))
                    .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.insurance_triangle_blue_2));
            dsfzrxPeifuGroup.setVisibility(View.GONE);
        }
    }

    private void toggleBlddpsxPeifu(boolean visible) {
        // Same as toggleDsfzrxPeifu, applied to the glass group's sfwjkc head icon and group.
        if (visible) {
            ((ImageView) findViewById(R.id.insurance_blddpsx_sfwjkc_group_head_icon))
                    .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.insurance_triangle_blue_1));
            blddpsxPeifuGroup.setVisibility(View.VISIBLE);
        } else {
            ((ImageView) findViewById(R.id.insurance_blddpsx_sfwjkc_group_head_icon))
                    .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.insurance_triangle_blue_2));
            blddpsxPeifuGroup.setVisibility(View.GONE);
        }
    }

    private void toggleCshhxPeifu(boolean visible) {
        // Same as toggleDsfzrxPeifu, applied to the scratch group's head icon and group.
        if (visible) {
            ((ImageView) findViewById(R.id.insurance_cshhx_peifu_group_head_icon))
                    .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.insurance_triangle_blue_1));
            cshhxPeifuGroup.setVisibility(View.VISIBLE);
        } else {
            ((ImageView) findViewById(R.id.insurance_cshhx_peifu_group_head_icon))
                    .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.insurance_triangle_blue_2));
            cshhxPeifuGroup.setVisibility(View.GONE);
        }
    }

    private void showTipDialog(String tipString) {
        // Modal tip with a single confirm button that dismisses it; setCancelable(true) also lets
        // the back key close it.
        new AlertDialog.Builder(this)
                .setMessage(tipString)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(true).show();
    }

    // 选择或者取消一个险种，选中时展开其赔付选项
    @Override
    public boolean onCheckChanging(View view, boolean checked) {
        // Starts true and turns false only when a setter throws UpdateException, after its message
        // goes to showMessage; the result is returned to the caller.
        boolean ok = true;
        try {
            // Each of the ten check views set in initViews has a case here, and each writes its
            // new state into InsuranceConfig.
            switch (view.getId()) {
                case R.id.insurance_jqx_check:
                    InsuranceConfig.getInstance().setJqxChecked(checked);
                    break;
                case R.id.insurance_dsfzrx_check:
                    InsuranceConfig.getInstance().setDsfzrxChecked(checked);
                    // Checking expands the payout options; unchecking leaves the group open or
                    // closed as it was.
                    if (checked) {
                        toggleDsfzrxPeifu(true);
                    }
                    break;
                case R.id.insurance_clssx_check:
                    InsuranceConfig.getInstance().setClssxChecked(checked);
                    break;
                case R.id.insurance_qcdqx_check:
                    InsuranceConfig.getInstance().setQcdqxChecked(checked);
                    break;
                case R.id.insurance_blddpsx_check:
                    InsuranceConfig.getInstance().setBlddpsxChecked(checked);
                    if (checked) {
                        // Only the three coverages with option groups expand on check; the others
                        // just store the flag.
                        toggleBlddpsxPeifu(true);
                    }
                    break;
                case R.id.insurance_zrssx_check:
                    InsuranceConfig.getInstance().setZrssxChecked(checked);
                    break;
                case R.id.insurance_bjmpx_check:
                    InsuranceConfig.getInstance().setBjmpxChecked(checked);
                    break;
                case R.id.insurance_wgzrx_check:
                    InsuranceConfig.getInstance().setWgzrxChecked(checked);
                    break;
                case R.id.insurance_csryzrx_check:
                    InsuranceConfig.getInstance().setCsryzrxChecked(checked);
                    break;
                case R.id.insurance_cshhx_check:
                    InsuranceConfig.getInstance().setCshhxChecked(checked);
                    if (checked) {
                        toggleCshhxPeifu(true);
                    }
                    break;
            }
        } catch (UpdateException e) {
            showMessage(e.getMessage());
            ok = false;
        }
        return ok;
    }

    /**
     * Left empty: the state is written in onCheckChanging, which also reports failure.
     */
    @Override
    public void onCheckedChanged(View view, boolean checked) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, InsuranceConfig no longer holds or calls this finished activity.
        InsuranceConfig.getInstance().removeMessageListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the animation for the transition that paused this screen, such as when it is
        // finished or covered by InsuranceMainActivity.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    protected void setCheckListeners(CheckedTextViewEx... checkedTextViews) {
        // Null entries are skipped, so a view absent from the layout does not throw here. Each
        // remaining view reports its changes to this activity's onCheckChanging and
        // onCheckedChanged.
        for (CheckedTextViewEx checkedTextView : checkedTextViews) {
            if (checkedTextView != null) {
                checkedTextView.setOnCheckedChangeListener(this);
            }
        }
    }
}
