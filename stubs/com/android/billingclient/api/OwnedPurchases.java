// Stand-in for Google Play Billing (see BillingClient.kt): the purchases the signed-in account
// owns. It starts empty and nothing in the stand-in adds to it; only a test, from this package,
// can.
package com.android.billingclient.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class OwnedPurchases {
    static final List<Purchase> LIST = new CopyOnWriteArrayList<>();

    private OwnedPurchases() {}
}
