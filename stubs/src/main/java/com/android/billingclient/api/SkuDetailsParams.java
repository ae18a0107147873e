// Plain stand-in of Google Play billing (com.android.billingclient:billing), written for this app from its callers.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** The product ids and type whose details are asked. */
public class SkuDetailsParams {
    private final List<String> _skus;
    private final String _skuType;

    private SkuDetailsParams(List<String> skus, String skuType) {
        _skus = skus;
        _skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return _skus;
    }

    public String getSkuType() {
        return _skuType;
    }

    public static class Builder {
        private List<String> _skus = new ArrayList<>();
        private String _skuType;

        public Builder setSkusList(List<String> skus) {
            _skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String skuType) {
            _skuType = skuType;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(_skus, _skuType);
        }
    }
}
