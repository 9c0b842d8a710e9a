package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

import java.util.List;

/**
 * Reply of GET /currency-exchange/user-balance: the user's in-game currencies.
 */
public class StoreBalanceResponseEntity {

    public List<BalanceEntity> getBalances() {
        return balances;
    }

    private List<BalanceEntity> balances;

    public static class BalanceEntity extends ServerProductEntity.ExchangedEntity {
    }
}
