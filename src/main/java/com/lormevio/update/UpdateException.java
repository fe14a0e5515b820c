/*
 * Checked exception that carries only a detail message, with no cause.
 */
package com.lormevio.update;

public class UpdateException extends Exception {
    public UpdateException(String detailMessage) {
        super(detailMessage);
    }
}
