/*
 * Formats a price as an optional currency symbol followed by the plain decimal string.
 */
package com.obtarel.lcx.sdk.internal;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.Currency;

public class PriceFormatter {

    /**
     * toPlainString avoids exponent form, so 1E+3 with "USD" gives "$1000" in a US locale; the
     * symbol depends on the default locale. A null price yields the symbol alone, and an unknown
     * code makes Currency.getInstance throw.
     */
    public static String formatPrice(BigDecimal price, String currencyCode) {
        if (TextUtils.isEmpty(currencyCode)) {
            return price != null ? price.toPlainString() : "";
        } else {
            Currency currency = Currency.getInstance(currencyCode);
            String currencySymbol = currency.getSymbol();
            return currencySymbol + (price != null ? price.toPlainString() : "");
        }
    }

}
