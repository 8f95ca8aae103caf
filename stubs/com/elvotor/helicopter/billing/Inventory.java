// Stand-in for the in-app billing helper (not served by any registry here): what the player
// owns. Nothing can be bought here, so it holds no purchase.
package com.elvotor.helicopter.billing;

public class Inventory {

    public Purchase getPurchase(String sku) {
        return null;
    }
}
