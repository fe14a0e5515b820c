package com.lormevio.nets;

/**
 * Lets a result screen ask its host to show a page again, e.g. page 0 to recalculate.
 */
public interface CalcController {
    void restart(int page, boolean smoothScroll);
}
