// Stands in for the backend's wallet area: recharge, coupons, invoices and payment (handlers come with their issue).
package com.sysabex.pony.server;

final class WalletApi {

    static void register(BackendServer s) {
        // One line per endpoint: s.on(URLConstant.X, WalletApi::handler);
    }
}
