/*
 * Holds the fixed server base addresses: the login service, the main app API, and two image
 * locations used for pictures.
 */
package com.beldalia.logistics.owner;

/**
 * 服务器地址
 */

public class AppContants {
    public static final String LOGINURL="https://auth-hub.shipper.example/index.php";
    public static final String APPURL="https://app-wl.shipper.example/index.php";
    public static final String PICURL="https://ui-wl.shipper.example/images/logistic/index/";
    public static final String URL="https://img-album.shipper.example/show/";
}
