package com.melnolio.utils;

/**
 * Interface for getting access to latest updated price
 *
 */
public interface GetPriceListener {

    /**
     * gets called when price is availabe
     */
    void retrivedPrice(int which);
}
