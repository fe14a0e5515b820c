package com.lormevio.update;

/**
 * Checked, like UpdateException: a value that a price needs (rate config, car price, a matching
 * row) is missing. Carries a message only.
 */
public class DataException extends Exception {
    public DataException(String detailMessage) {
        super(detailMessage);
    }
}
