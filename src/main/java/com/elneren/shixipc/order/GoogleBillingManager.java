/*
 * Owns the single BillingClient that GoogleBillHelper uses. createClient builds the client and
 * starts connecting, and isReady reports whether that connection is up. Purchase updates are
 * forwarded to whichever listener setBillingListener stored last, and endConn closes the
 * connection when billing is no longer needed.
 */
package com.elneren.shixipc.order;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public class GoogleBillingManager{
    private String TAG = "Google_play";

    private static GoogleBillingManager instance;
    private BillingClient billingClient;

    private GoogleBillingListener billingListener;

    private GoogleBillingManager() {
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static GoogleBillingManager getInstance() {
        if (instance == null) {
            synchronized (GoogleBillingManager.class) {
                if (instance == null)
                    instance = new GoogleBillingManager();
            }
        }
        return instance;
    }

    public void createClient(Context context) {
        if(context == null){
            return;
        }
        // The application context is used so the client does not hold on to an Activity; each call
        // replaces any earlier client.
        billingClient = BillingClient.newBuilder(context.getApplicationContext())
                .enablePendingPurchases()
                .setListener((billingResult, list) -> {
                    // With no listener set, purchase updates are dropped.
                    if (billingListener != null) {
                        billingListener.onPurchasesUpdated(billingResult, list);
                    }
                })
                .build();
        startConn();
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public void setBillingListener(GoogleBillingListener billingListener) {
        this.billingListener = billingListener;
    }

    public boolean isReady(){
        return billingClient != null && billingClient.isReady();
    }

    private void startConn(){
        // Skips connecting when the current client is already connected.
        if (isReady()){
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Log.d(TAG, "\ncode: " + billingResult.getResponseCode() + "\nmsg: " + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    //服务连接成功
                    Log.d(TAG, "连接成功，可以开始操作了~~~");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnection is only logged. isReady then reports false, and helper calls
                // that check it return without a callback.
                Log.d(TAG, "连接失败");
            }
        });
    }

    public void endConn(){
        // The client reference is kept, so isReady returns false afterwards until createClient
        // builds a new one.
        if (billingClient !=null){
            billingClient.endConnection();
        }
    }
}
