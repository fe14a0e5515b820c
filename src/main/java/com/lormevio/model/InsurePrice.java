/*
 * One price entry used in the cost lists of the InsuranceProduct tiers; only insureprice has a
 * parsed Double getter, and peifuprice stays a string.
 */
package com.lormevio.model;

import com.lormevio.nets.JsonObject;
import com.lormevio.utils.NumberUtils;

@JsonObject
public class InsurePrice {
    private String insureprice;
    private String peifuprice;


    public String getInsurePrice() {
        return insureprice;
    }

    public Double getInsurePriceValue() {
        return NumberUtils.toDouble(getInsurePrice());
    }

    public String getPeifuPrice() {
        return peifuprice;
    }


}
