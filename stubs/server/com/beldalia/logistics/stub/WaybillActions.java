package com.beldalia.logistics.stub;

/** The stand-in's actions for waybills, offers, reports, insurance, complaints, evaluations, claims and settlements. */
final class WaybillActions {

    private WaybillActions() {
    }

    static void register(ShipperServer s) {
    }
}
