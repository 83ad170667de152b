package com.beldalia.logistics.stub;

/** The stand-in's actions for my info, pictures and the profile. */
final class ProfileActions {

    private ProfileActions() {
    }

    static void register(ShipperServer s) {
    }
}
