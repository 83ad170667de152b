package com.beldalia.logistics.stub;

/** The stand-in's actions for the home tab, carriers and organization management. */
final class HomeActions {

    private HomeActions() {
    }

    static void register(ShipperServer s) {
    }
}
