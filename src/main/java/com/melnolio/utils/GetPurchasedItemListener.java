/*
 * Callback handing over lists of purchased item ids and all item ids.
 */
package com.melnolio.utils;

import java.util.ArrayList;

public interface GetPurchasedItemListener {
    void getPurchasedItems(ArrayList<String> purchasedItemsId, ArrayList<String> TotalItemsId);
}
