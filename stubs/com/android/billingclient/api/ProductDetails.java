// Stand-in for Google Play billing, which can't be had here.
package com.android.billingclient.api;

/**
 * Only the id is kept here; the library's has title, type and offers.
 */
public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
