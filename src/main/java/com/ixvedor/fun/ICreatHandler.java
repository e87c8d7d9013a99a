/*
 * Declares the one callback that BuyActivity runs, and then clears, during onCreate.
 */
package com.ixvedor.fun;

public interface ICreatHandler {
    public void doCreatHandler();
}
