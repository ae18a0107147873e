package com.elmelin.anastasiadate.utils;

import com.elmelin.anastasiadate.data.webapi.billing.CreditsPackage;
import com.qulix.mdtlib.functional.Maybe;

import java.util.Map;

/**
 * Looks up credit packages ("tokens").
 */
public final class TokensUtils {

    private TokensUtils() {
    }

    /** The package sold as the Google Play product productId, if tokens has one. */
    public static Maybe<CreditsPackage> getTokenByProductId(String productId, Map<Integer, CreditsPackage> tokens) {
        if (tokens != null) {
            for (CreditsPackage token : tokens.values()) {
                if (token.productId().equals(productId))
                    return Maybe.value(token);
            }
        }
        return Maybe.nothing();
    }
}
