package com.lormevio.update;

import android.content.Context;

import com.lormevio.model.InsurePrice;
import com.lormevio.model.InsuranceProduct;
import com.lormevio.model.InsuranceRate;
import com.lormevio.utils.AppUtils;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's choices (car price, seats type, the ten coverages and the three payout options), the
 * rate config and the premiums computed from them. Every setter saves at once in AppUtils'
 * preferences, one key per value; init loads them back.
 *
 * Messages to the listeners: a changed check sends its code (JQX, DSFZRX, CLSSX, QCDQX, BLDDPSX,
 * ZRSSX, BJMPX, WGZRX, CSRYZRX, CSHHX), a changed CLSSX also BJMPX and a changed DSFZRX also BJMPX
 * and WGZRX; an unchanged check sends nothing, since the detail screen's check boxes call back
 * into the setters when a message sets them. An index setter sends DSFZRX_PEIFU_INDEX (with BJMPX
 * and WGZRX, whose prices follow it), BLDDPSX_SFWJKC_INDEX or CSHHX_PEIFU_INDEX on every call,
 * changed or not: the detail screen fills an option row's head text and price only from that
 * message, and its option group reports the stored option through the setter when it is built.
 * The car price, seats type and rate config send nothing; the screens recalculate after setting
 * them.
 */
public class InsuranceConfig {

    private static final InsuranceConfig instance = new InsuranceConfig();

    private static final String KEY_CAR_PRICE = "INSURANCE_CAR_PRICE";
    private static final String KEY_SEATS_TYPE = "INSURANCE_SEATS_TYPE";
    private static final String KEY_RATE_CONFIG = "INSURANCE_RATE_CONFIG";
    private static final String KEY_DSFZRX_PEIFU_INDEX = "INSURANCE_DSFZRX_PEIFU_INDEX";
    private static final String KEY_BLDDPSX_INDEX = "INSURANCE_BLDDPSX_INDEX";
    private static final String KEY_CSHHX_INDEX = "INSURANCE_CSHHX_INDEX";
    /**
     * A check is saved under "INSURANCE_" + code + "_CHECKED" as "true" or "false".
     */
    private static final String[] CODES = {
            "JQX", "DSFZRX", "CLSSX", "QCDQX", "BLDDPSX", "ZRSSX", "BJMPX", "WGZRX", "CSRYZRX", "CSHHX"};
    private static final String[] NAMES = {
            "交强险", "第三者责任险", "车辆损失险", "全车盗抢险", "玻璃单独破碎险", "自燃损失险", "不计免赔险",
            "无过责任险", "车上人员责任险", "车身划痕险"};
    /**
     * Each rider first, then the main coverages of which it needs at least one.
     */
    private static final String[][] RIDER_RULES = {
            {"BJMPX", "CLSSX", "DSFZRX"},
            {"WGZRX", "DSFZRX"},
            {"BLDDPSX", "CLSSX"},
            {"ZRSSX", "CLSSX"},
            {"CSHHX", "CLSSX"},
    };
    /**
     * Labels of the glassbreakage entries, in their order.
     */
    private static final String[] GLASS_TYPES = {"进口", "国产"};

    private final MessageDispatcher dispatcher = new MessageDispatcher();
    private Context context;
    private String carPrice;
    private String seatsType;
    // Saved from the startup sync's thread.
    private volatile InsuranceProduct rateConfig;
    private String dsfzrxPeifuIndex;
    private String blddpsxIndex;
    private String cshhxIndex;
    private final Map<String, Boolean> checks = new HashMap<>();

    private InsuranceConfig() {
    }

    public static InsuranceConfig getInstance() {
        return instance;
    }

    /**
     * Keeps the application context and loads what was saved.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        carPrice = AppUtils.getString(this.context, KEY_CAR_PRICE);
        seatsType = AppUtils.getString(this.context, KEY_SEATS_TYPE);
        rateConfig = JsonUtils.fromJson(AppUtils.getString(this.context, KEY_RATE_CONFIG), InsuranceProduct.class);
        dsfzrxPeifuIndex = AppUtils.getString(this.context, KEY_DSFZRX_PEIFU_INDEX);
        blddpsxIndex = AppUtils.getString(this.context, KEY_BLDDPSX_INDEX);
        cshhxIndex = AppUtils.getString(this.context, KEY_CSHHX_INDEX);
        for (String code : CODES) {
            checks.put(code, "true".equals(AppUtils.getString(this.context, checkKey(code))));
        }
    }

    public void addMessageListener(MessageListener listener) {
        dispatcher.addListener(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        dispatcher.removeListener(listener);
    }

    // ---- car price, seats type and rate config ----

    public void setCarPrice(String carPrice) {
        this.carPrice = carPrice;
        AppUtils.putString(context, KEY_CAR_PRICE, carPrice);
    }

    /**
     * @throws DataException when no price (or no number) is set
     */
    public double getCarPrice() throws DataException {
        Double price = NumberUtils.toDouble(carPrice);
        if (price == null) {
            throw new DataException("没有输入裸车价格");
        }
        return price;
    }

    /**
     * "1": six seats or fewer; anything else: more.
     */
    public String getSeatsType() {
        return seatsType;
    }

    public void setSeatsType(String seatsType) {
        this.seatsType = seatsType;
        AppUtils.putString(context, KEY_SEATS_TYPE, seatsType);
    }

    public void saveRateConfig(String json) {
        rateConfig = JsonUtils.fromJson(json, InsuranceProduct.class);
        AppUtils.putString(context, KEY_RATE_CONFIG, json);
    }

    /**
     * The saved rate config, null when none is saved.
     */
    public InsuranceProduct getRateConfig() {
        return rateConfig;
    }

    // ---- prices ----

    /**
     * 交强险 = forceinsurance.
     */
    public double getJqxPrice() throws DataException {
        return number(rates().getForceInsurance(), "交强险");
    }

    /**
     * 第三者责任险 options: the costlist of the thirdpartyinsurance row for the seats type (the row
     * from 0 seats for "1", the other row otherwise).
     */
    public List<InsurePrice> getDsfzrxPrices() throws DataException {
        List<InsuranceProduct.ThirdPartyInsurance> rows = rates().getThirdPartyInsurance();
        if (rows != null) {
            for (InsuranceProduct.ThirdPartyInsurance row : rows) {
                if (isSeatsRow(row.getSeatMinNum())) {
                    return row.getCostList();
                }
            }
        }
        throw new DataException("费率配置中没有该座位数的第三者责任险");
    }

    /**
     * 第三者责任险 = insureprice of the stored option.
     */
    public double getDsfzrxPeifuPrice() throws DataException {
        return option(getDsfzrxPrices(), dsfzrxPeifuIndex, "第三者责任险");
    }

    /**
     * 车辆损失险 = baselostpay + P × lostrate.
     */
    public double getClssxPrice() throws DataException {
        InsuranceProduct.CarLossInsurance carLoss = rates().getCarLossInsurance();
        if (carLoss == null) {
            throw new DataException("费率配置中没有车辆损失险");
        }
        return number(carLoss.getBaseLostPay(), "车辆损失险")
                + getCarPrice() * number(carLoss.getLostRate(), "车辆损失险");
    }

    /**
     * 全车盗抢险 = basecost + P × rate of the robberyinsurance row for the seats type.
     */
    public double getQcdqxPrice() throws DataException {
        List<InsuranceProduct.RobberyInsurance> rows = rates().getRobberyInsurance();
        if (rows != null) {
            for (InsuranceProduct.RobberyInsurance row : rows) {
                if (isSeatsRow(row.getSeatMinNum())) {
                    return number(row.getBaseCost(), "全车盗抢险") + getCarPrice() * number(row.getRate(), "全车盗抢险");
                }
            }
        }
        throw new DataException("费率配置中没有该座位数的全车盗抢险");
    }

    /**
     * 玻璃单独破碎险 options: one per glassbreakage entry, labelled 进口 and 国产.
     */
    public List<InsuranceRate> getBlddpsxRates() throws DataException {
        List<String> glassBreakage = rates().getGlassBreakage();
        if (glassBreakage == null) {
            throw new DataException("费率配置中没有玻璃单独破碎险");
        }
        List<InsuranceRate> list = new ArrayList<>();
        for (int i = 0; i < glassBreakage.size(); i++) {
            InsuranceRate rate = new InsuranceRate();
            rate.setInsuranceType(i < GLASS_TYPES.length ? GLASS_TYPES[i] : null);
            rate.setInsuranceRate(glassBreakage.get(i));
            list.add(rate);
        }
        return list;
    }

    /**
     * 玻璃单独破碎险 = P × the rate of the stored option.
     */
    public double getBlddpsxPeifuPrice() throws DataException {
        List<InsuranceRate> rates = getBlddpsxRates();
        int index = NumberUtils.parseIndex(blddpsxIndex, 0);
        if (index < 0 || index >= rates.size()) {
            throw new DataException("玻璃单独破碎险没有所选的玻璃类型");
        }
        return getCarPrice() * number(rates.get(index).getInsuranceRate(), "玻璃单独破碎险");
    }

    /**
     * 自燃损失险 = P × burning.
     */
    public double getZrssxPrice() throws DataException {
        return getCarPrice() * number(rates().getBurning(), "自燃损失险");
    }

    /**
     * 不计免赔险 = specialinsurance × (车辆损失险 + 第三者责任险 of the stored option).
     */
    public double getBjmpxPrice() throws DataException {
        return number(rates().getSpecialInsurance(), "不计免赔险") * (getClssxPrice() + getDsfzrxPeifuPrice());
    }

    /**
     * 无过责任险 = noliabilityinsurance × 第三者责任险 of the stored option.
     */
    public double getWgzrxPrice() throws DataException {
        return number(rates().getNoLiabilityInsurance(), "无过责任险") * getDsfzrxPeifuPrice();
    }

    /**
     * 车上人员责任险 = personnelinsurance.
     */
    public double getCsryzrxPrice() throws DataException {
        return number(rates().getPersonnelInsurance(), "车上人员责任险");
    }

    /**
     * 车身划痕险 options: the costlist of the scratchesinsurance row whose carminvalue..carmaxvalue
     * (-1: no upper bound) holds P. The bounds are whole yuan, so P is taken in whole yuan: 300000.5
     * is in the row up to 300000.
     */
    public List<InsurePrice> getCshhxPrices() throws DataException {
        List<InsuranceProduct.ScratchesInsurance> rows = rates().getScratchesInsurance();
        double price = Math.floor(getCarPrice());
        if (rows != null) {
            for (InsuranceProduct.ScratchesInsurance row : rows) {
                if (price >= row.getCarMinValue() && (row.getCarMaxValue() == -1 || price <= row.getCarMaxValue())) {
                    return row.getCostList();
                }
            }
        }
        throw new DataException("费率配置中没有该车价的车身划痕险");
    }

    /**
     * 车身划痕险 = insureprice of the stored option.
     */
    public double getCshhxPeifuPrice() throws DataException {
        return option(getCshhxPrices(), cshhxIndex, "车身划痕险");
    }

    /**
     * {交强险 when checked else 0, sum of the checked commercial coverages}; the coverages with
     * options count their stored option.
     */
    public double[] calculate() throws DataException {
        double jqx = isJqxChecked() ? getJqxPrice() : 0;
        double business = 0;
        if (isDsfzrxChecked()) business += getDsfzrxPeifuPrice();
        if (isClssxChecked()) business += getClssxPrice();
        if (isQcdqxChecked()) business += getQcdqxPrice();
        if (isBlddpsxChecked()) business += getBlddpsxPeifuPrice();
        if (isZrssxChecked()) business += getZrssxPrice();
        if (isBjmpxChecked()) business += getBjmpxPrice();
        if (isWgzrxChecked()) business += getWgzrxPrice();
        if (isCsryzrxChecked()) business += getCsryzrxPrice();
        if (isCshhxChecked()) business += getCshhxPeifuPrice();
        return new double[]{jqx, business};
    }

    private InsuranceProduct rates() throws DataException {
        InsuranceProduct product = rateConfig;
        if (product == null) {
            throw new DataException("没有费率配置");
        }
        return product;
    }

    private boolean isSeatsRow(int seatMinNum) {
        return "1".equals(seatsType) == (seatMinNum == 0);
    }

    private static double number(String value, String name) throws DataException {
        Double v = NumberUtils.toDouble(value);
        if (v == null) {
            throw new DataException("费率配置中" + name + "的费率无效");
        }
        return v;
    }

    private static double option(List<InsurePrice> prices, String index, String name) throws DataException {
        int i = NumberUtils.parseIndex(index, 0);
        if (prices == null || i < 0 || i >= prices.size()) {
            throw new DataException(name + "没有所选的赔付额度");
        }
        return number(prices.get(i).getInsurePrice(), name);
    }

    // ---- payout options ----

    public String getDsfzrxPeifuIndex() {
        return dsfzrxPeifuIndex;
    }

    public void setDsfzrxPeifuIndex(String index) {
        dsfzrxPeifuIndex = index;
        AppUtils.putString(context, KEY_DSFZRX_PEIFU_INDEX, index);
        dispatcher.dispatch("DSFZRX_PEIFU_INDEX");
        dispatcher.dispatch("BJMPX");
        dispatcher.dispatch("WGZRX");
    }

    public String getBlddpsxIndex() {
        return blddpsxIndex;
    }

    public void setBlddpsxIndex(String index) {
        blddpsxIndex = index;
        AppUtils.putString(context, KEY_BLDDPSX_INDEX, index);
        dispatcher.dispatch("BLDDPSX_SFWJKC_INDEX");
    }

    public String getCshhxIndex() {
        return cshhxIndex;
    }

    public void setCshhxIndex(String index) {
        cshhxIndex = index;
        AppUtils.putString(context, KEY_CSHHX_INDEX, index);
        dispatcher.dispatch("CSHHX_PEIFU_INDEX");
    }

    // ---- checks ----

    public boolean isJqxChecked() {
        return isChecked("JQX");
    }

    public void setJqxChecked(boolean checked) throws UpdateException {
        setChecked("JQX", checked);
    }

    public boolean isDsfzrxChecked() {
        return isChecked("DSFZRX");
    }

    public void setDsfzrxChecked(boolean checked) throws UpdateException {
        setChecked("DSFZRX", checked, "BJMPX", "WGZRX");
    }

    public boolean isClssxChecked() {
        return isChecked("CLSSX");
    }

    public void setClssxChecked(boolean checked) throws UpdateException {
        setChecked("CLSSX", checked, "BJMPX");
    }

    public boolean isQcdqxChecked() {
        return isChecked("QCDQX");
    }

    public void setQcdqxChecked(boolean checked) throws UpdateException {
        setChecked("QCDQX", checked);
    }

    public boolean isBlddpsxChecked() {
        return isChecked("BLDDPSX");
    }

    public void setBlddpsxChecked(boolean checked) throws UpdateException {
        setChecked("BLDDPSX", checked);
    }

    public boolean isZrssxChecked() {
        return isChecked("ZRSSX");
    }

    public void setZrssxChecked(boolean checked) throws UpdateException {
        setChecked("ZRSSX", checked);
    }

    public boolean isBjmpxChecked() {
        return isChecked("BJMPX");
    }

    public void setBjmpxChecked(boolean checked) throws UpdateException {
        setChecked("BJMPX", checked);
    }

    public boolean isWgzrxChecked() {
        return isChecked("WGZRX");
    }

    public void setWgzrxChecked(boolean checked) throws UpdateException {
        setChecked("WGZRX", checked);
    }

    public boolean isCsryzrxChecked() {
        return isChecked("CSRYZRX");
    }

    public void setCsryzrxChecked(boolean checked) throws UpdateException {
        setChecked("CSRYZRX", checked);
    }

    public boolean isCshhxChecked() {
        return isChecked("CSHHX");
    }

    public void setCshhxChecked(boolean checked) throws UpdateException {
        setChecked("CSHHX", checked);
    }

    private boolean isChecked(String code) {
        return Boolean.TRUE.equals(checks.get(code));
    }

    /**
     * Nothing is saved or sent for an unchanged value. A change that breaks a rider rule is refused
     * with an UpdateException and changes nothing; otherwise it is saved and code, then followers,
     * are sent.
     */
    private void setChecked(String code, boolean checked, String... followers) throws UpdateException {
        if (isChecked(code) == checked) {
            return;
        }
        checkRiderRules(code, checked);
        checks.put(code, checked);
        AppUtils.putString(context, checkKey(code), String.valueOf(checked));
        dispatcher.dispatch(code);
        for (String follower : followers) {
            dispatcher.dispatch(follower);
        }
    }

    /**
     * Checks the rules that involve code as they would stand with code set to checked: a checked
     * rider needs one of its main coverages.
     */
    private void checkRiderRules(String code, boolean checked) throws UpdateException {
        for (String[] rule : RIDER_RULES) {
            String rider = rule[0];
            boolean involved = rider.equals(code);
            boolean covered = false;
            StringBuilder mains = new StringBuilder();
            for (int i = 1; i < rule.length; i++) {
                involved |= rule[i].equals(code);
                covered |= rule[i].equals(code) ? checked : isChecked(rule[i]);
                mains.append(i > 1 ? "或" : "").append(name(rule[i]));
            }
            boolean riderChecked = rider.equals(code) ? checked : isChecked(rider);
            if (involved && riderChecked && !covered) {
                if (rider.equals(code)) {
                    throw new UpdateException("投保" + name(rider) + "需要先投保" + mains);
                }
                throw new UpdateException(name(rider) + "需要" + mains + "，请先取消" + name(rider));
            }
        }
    }

    private static String name(String code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(code)) {
                return NAMES[i];
            }
        }
        return code;
    }

    private static String checkKey(String code) {
        return "INSURANCE_" + code + "_CHECKED";
    }
}
