/*
 * Drives purchases through the billing client held by the GoogleBillingManager singleton: it
 * queries a product's details, launches the purchase flow for it, then consumes the bought
 * purchase. Results come back on the caller's GoogleBillingListener. Query and consume do nothing,
 * and call no listener, unless the manager's client is connected, so createClient must have run
 * and setup must have finished first. A typical order is onQuerySkuDetailsAsync, then
 * onOpenGooglePlay with one of the returned ProductDetails, then onConsumeAsync with the Purchase
 * delivered through onPurchasesUpdated.
 */
package com.elneren.shixipc.order;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillHelper {
    public static final String TAG = "Google_play";

    public void onQuerySkuDetailsAsync(GoogleBillingListener billingListener,  @NonNull String productType, @NonNull String productId) {
        // Returns silently, with no callback, when the id is null or the client is missing or not
        // yet connected.
        if (productId == null || !GoogleBillingManager.getInstance().isReady()){
            return;
        }
        List<QueryProductDetailsParams.Product> productList =
                new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // The query names a single product. Response code 0 is the library's OK code; on any other
        // code only a log line is written.
        GoogleBillingManager.getInstance().getBillingClient().queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            // check billingResult
            // process returned productDetailsList
            if (billingResult.getResponseCode() == 0){
                    // With a null listener, a successful result is dropped.
                    if (billingListener != null) {
                        Log.e(TAG, "code : " + billingResult.getResponseCode() + " listSize : " + productDetailsList.size());

                        billingListener.onProductDetailsSus(productDetailsList);
                    }
            } else {
                Log.e(TAG, "code : " + billingResult.getResponseCode() + " message : " + billingResult.getDebugMessage());
            }
        });
    }

    public void onOpenGooglePlay(GoogleBillingListener billingListener, Activity activity, ProductDetails productDetail){
        if (productDetail == null){
            return;
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetail).build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId("")
                .setObfuscatedProfileId("")
                .build();
        // The listener is registered with the manager only when the flow launches with code 0, so
        // purchase updates from this flow reach onPurchasesUpdated through the manager's client
        // listener. A failed launch leaves any earlier listener in place.
        if(GoogleBillingManager.getInstance().getBillingClient().launchBillingFlow(activity, billingFlowParams).getResponseCode() == 0) {
            GoogleBillingManager.getInstance().setBillingListener(billingListener);
        }
    }

    public void onConsumeAsync(GoogleBillingListener billingListener, Purchase purchase){
        // The purchase token is read from purchase, so purchase must be non-null; if the client is
        // not ready the call returns with no callback.
        if (!GoogleBillingManager.getInstance().isReady()) return;

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == 0) {
                if (billingListener != null){
                    Log.e(TAG, "消费成功 PurchaseToken : <hidden>");
                    Log.e(TAG, "消费成功 orderId : " + purchase.getOrderId());
                    Log.e(TAG, "消费成功 AccountId : " + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                    // onConsumeSus receives the token reported by the library and the order id
                    // from the original purchase.
                    billingListener.onConsumeSus(purchaseToken,purchase.getOrderId());
                }
            } else {
                Log.e(TAG, "消费失败 code : " + billingResult.getResponseCode() + " message : " + billingResult.getDebugMessage());
            }
        };

        GoogleBillingManager.getInstance().getBillingClient().consumeAsync(consumeParams, listener);
    }
}
