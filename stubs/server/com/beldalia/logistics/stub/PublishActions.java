package com.beldalia.logistics.stub;

/** The stand-in's actions for publishing waybills, the pickers, the address book and common drivers. */
final class PublishActions {

    private PublishActions() {
    }

    static void register(ShipperServer s) {
    }
}
