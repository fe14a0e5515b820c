package com.lormevio.model;

import com.lormevio.nets.JsonObject;
import com.lormevio.utils.NumberUtils;

import java.util.List;

@JsonObject
public class InsuranceProduct {
    private String noliabilityinsurance;
    private String specialinsurance;
    private String forceinsurance;
    private int    insurancever;
    private String personnelinsurance;
    private String  burning;
    private List<String> glassbreakage;
    private List<ThirdPartyInsurance> thirdpartyinsurance;
    private List<RobberyInsurance> robberyinsurance;
    private List<ScratchesInsurance> scratchesinsurance;
    private CarLossInsurance carlossinsurance;

    public int getInsuranceVer() {
        return insurancever;
    }

    public String getForceInsurance() {
        return forceinsurance;
    }

    public List<ThirdPartyInsurance> getThirdPartyInsurance() {
        return thirdpartyinsurance;
    }

    public List<RobberyInsurance> getRobberyInsurance() {
        return robberyinsurance;
    }

    public CarLossInsurance getCarLossInsurance() {
        return carlossinsurance;
    }

    public String getPersonnelInsurance() {
        return personnelinsurance;
    }

    public String getSpecialInsurance() {
        return specialinsurance;
    }

    public String getNoLiabilityInsurance() {
        return noliabilityinsurance;
    }

    public String getBurning() {
        return burning;
    }

    public List<String> getGlassBreakage() {
        return glassbreakage;
    }

    public List<ScratchesInsurance> getScratchesInsurance() {
        return scratchesinsurance;
    }

    /**
     * One tier keyed by a seat range; seatmaxnum has no getter, so the lower bound is the only
     * bound readable from outside.
     */
    @JsonObject
    public static class ThirdPartyInsurance {
        private int seatminnum;
        private int seatmaxnum;
        private List<InsurePrice> costlist;

        public int getSeatMinNum(){
            return seatminnum;
        }

        public List<InsurePrice> getCostList() {
            return costlist;
        }
    }

    @JsonObject
    public static class RobberyInsurance {

        private int seatminnum;
        private int seatmaxnum;
        private String basecost;
        private String rate;

        public int getSeatMinNum() {
            return seatminnum;
        }

        public String getBaseCost() {
            return basecost;
        }

        /**
         * Parses the stored string again on each call and returns a boxed Double; nothing is
         * cached.
         */
        public Double getBaseCostValue() {
            return NumberUtils.toDouble(getBaseCost());
        }


        public String getRate() {
            return rate;
        }

        public Double getRateValue() {
            return NumberUtils.toDouble(getRate());
        }
    }

    /**
     * A single object rather than a list like the tiered coverages, with base pay and rate kept as
     * unparsed strings.
     */
    @JsonObject
    public static class CarLossInsurance {
        private String baselostpay;
        private String lostrate;

        public String getBaseLostPay() {
            return baselostpay;
        }

        public String getLostRate() {
            return lostrate;
        }
    }

    /**
     * One tier keyed by a car value range held as long, unlike the int seat bounds of the other
     * tiers, so bounds beyond the int range fit.
     */
    @JsonObject
    public static class ScratchesInsurance {
        private long carminvalue;
        private long carmaxvalue;
        private List<InsurePrice> costlist;

        public long getCarMinValue() {
            return carminvalue;
        }

        public long getCarMaxValue() {
            return carmaxvalue;
        }

        public List<InsurePrice> getCostList() {
            return costlist;
        }
    }

}
