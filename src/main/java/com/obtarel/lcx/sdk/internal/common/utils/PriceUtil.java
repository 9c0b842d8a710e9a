/*
 * Formats prices. getPrice truncates to two decimals, toPlainString avoids exponent notation and
 * maps null to an empty string, and getDisplayPrice prefixes the currency symbol when a code is
 * given.
 */
package com.obtarel.lcx.sdk.internal.common.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;

public class PriceUtil {
    public static BigDecimal getPrice(BigDecimal price) {
        if (price == null) {
            return null;
        }
        // DOWN truncates toward zero: 1.999 becomes 1.99 and -1.999 becomes -1.99.
        return price.setScale(2, RoundingMode.DOWN);
    }

    public static String getDisplayPrice(BigDecimal price, String currencyString) {
        if (TextUtils.isEmpty(currencyString)) {
            return toPlainString(price);
        } else {
            // Currency.getInstance throws IllegalArgumentException for an unknown code, and
            // getSymbol depends on the default locale.
            return Currency.getInstance(currencyString).getSymbol() + toPlainString(price);
        }
    }

    public static String toPlainString(BigDecimal price){
        return price != null ? price.toPlainString() : "";
    }
}
