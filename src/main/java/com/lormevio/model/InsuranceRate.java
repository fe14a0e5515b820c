package com.lormevio.model;

import com.lormevio.nets.JsonObject;
import com.lormevio.utils.NumberUtils;

@JsonObject
public class InsuranceRate {
    private String insurancetype;
    private String insurancerate;

    public String getInsuranceType() {
        return insurancetype;
    }

    /**
     * Setters here let type and rate change after the object is built.
     */
    public void setInsuranceType(String insurancetype) {
        this.insurancetype = insurancetype;
    }

    public String getInsuranceRate() {

        return insurancerate;
    }

    /**
     * Returns a primitive double, unlike the boxed Double getters in the other models.
     */
    public double getInsuranceRateValue() {
        return NumberUtils.toDouble(getInsuranceRate());
    }

    public void setInsuranceRate(String insurancerate) {
        this.insurancerate = insurancerate;
    }
}
