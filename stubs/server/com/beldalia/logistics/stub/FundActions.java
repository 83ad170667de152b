package com.beldalia.logistics.stub;

/** The stand-in's actions for the fund account (logistic_fund actions). */
final class FundActions {

    private FundActions() {
    }

    static void register(ShipperServer s) {
    }
}
