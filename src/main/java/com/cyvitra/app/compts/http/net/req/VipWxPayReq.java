/*
 * Body of the VIP purchase call; Gson writes it as {"is_balance":true} when the balance is to be
 * used.
 */
package com.cyvitra.app.compts.http.net.req;

public class VipWxPayReq {
    private boolean is_balance;

    public VipWxPayReq(boolean is_balance) {
        this.is_balance = is_balance;
    }
}
