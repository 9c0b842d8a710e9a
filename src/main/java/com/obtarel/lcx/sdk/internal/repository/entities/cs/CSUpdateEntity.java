package com.obtarel.lcx.sdk.internal.repository.entities.cs;

/**
 * Customer service ticket counts: new replies and open tickets.
 */
public class CSUpdateEntity {

    public int getNewSum() {
        return newSum;
    }

    public int getOpenSum() {
        return openSum;
    }

    private int newSum;
    private int openSum;
}
