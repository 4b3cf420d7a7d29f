/*
 * Callbacks for the billing helper and manager; every method has an empty default body, so an
 * implementer overrides only the events it needs.
 */
package com.elneren.shixipc.order;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface GoogleBillingListener {
    default void onProductDetailsSus(List<ProductDetails> productDetailsList) {}

    default void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }

    default void onConsumeSus(String PurchaseToken, String orderID){

    }
}
