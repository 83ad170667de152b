/*
 * Keeps the signed-in user's session as static fields shared by every screen: credentials,
 * branding strings, the cached user record and lists of frequently used contacts, addresses,
 * drivers and insurance options. onCreate builds the PreferenceUtils store named "ShipperUser"
 * when the application object is created. The rest is plain static get and set pairs with no
 * checks or copying. Activities read these values directly (AccountActivity reads
 * getInfor().getMobile()), and AccountActivity.loginOut resets each session field on logout. The
 * static values are held only in memory and are lost when the process ends.
 */
package com.beldalia.logistics.owner;

import android.app.Application;

import com.beldalia.logistics.owner.bean.CommonAddress;
import com.beldalia.logistics.owner.bean.Company;
import com.beldalia.logistics.owner.bean.Driver;
import com.beldalia.logistics.owner.bean.Infor;
import com.beldalia.logistics.owner.bean.Lnsurance;
import com.beldalia.logistics.owner.bean.Net;
import com.beldalia.logistics.owner.bean.Person;
import com.beldalia.logistics.owner.utils.PreferenceUtils;

import java.util.List;

/**
 * Application 获取用户信息
 */

public class ShipperApplication extends Application {
    /**
     * Null until onCreate runs; a static caller reached before that gets null from
     * getPreferenceUtils.
     */
    private static PreferenceUtils preferenceUtils;
    private static Company net;
    /**
     * mlogo, title and domain start as empty strings rather than null, and loginOut sets them back
     * to empty strings, so readers can use them without a null check.
     */
    private static String mlogo="";
    private static String title ="";
    private static String domain="";

    /**
     * login and token start null and loginOut sets them back to null, so a null value here means
     * no active session; editor starts null but logout sets it to an empty string.
     */
    private static String login;
    private static String token;
    private static String editor;
    //常用
    private static List<Net> commonNet;
    /**
     * Uses the Net element type, the same as commonNet.
     */
    private static List<Net> commonCompany;
    private static List<Driver> commonDriver;
    private static List<Person> commonConsignor;
    private static List<Person> commonConsignee;
    private static List<CommonAddress> commonPick;
    private static List<CommonAddress> commonDelivery;
    private static List<Lnsurance> lnsuranceList;
    /**
     * The cached user record; AccountActivity reads and updates its mobile through getInfor, so it
     * must be set before that screen opens.
     */
    private static Infor infor;

    @Override
    public void onCreate() {
        // The store is created before super.onCreate and lives for the whole process, shared
        // through the static getter.
        preferenceUtils=new PreferenceUtils(this,"ShipperUser");
        super.onCreate();
    }

    public static PreferenceUtils getPreferenceUtils() {
        return preferenceUtils;
    }

    public static void setPreferenceUtils(PreferenceUtils preferenceUtils) {
        ShipperApplication.preferenceUtils = preferenceUtils;
    }

    public static Company getNet() {
        return net;
    }

    public static void setNet(Company net) {
        ShipperApplication.net = net;
    }

    public static String getMlogo() {
        return mlogo;
    }

    public static void setMlogo(String mlogo) {
        ShipperApplication.mlogo = mlogo;
    }

    public static String getTitle() {
        return title;
    }

    public static void setTitle(String title) {
        ShipperApplication.title = title;
    }

    public  static  String getDomain() {
        return domain;
    }

    public  static void setDomain(String domain) {
        ShipperApplication.domain = domain;
    }

    public static String getLogin() {
        return login;
    }

    public static void setLogin(String login) {
        ShipperApplication.login = login;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        ShipperApplication.token = token;
    }

    public static String getEditor() {
        return editor;
    }

    public static void setEditor(String editor) {
        ShipperApplication.editor = editor;
    }

    public static List<Net> getCommonNet() {
        return commonNet;
    }

    /**
     * Setters store the passed list itself, not a copy, so later edits by the caller show up
     * through the getter.
     */
    public static void setCommonNet(List<Net> commonNet) {
        ShipperApplication.commonNet = commonNet;
    }

    public static List<Net> getCommonCompany() {
        return commonCompany;
    }

    public static void setCommonCompany(List<Net> commonCompany) {
        ShipperApplication.commonCompany = commonCompany;
    }

    public static List<Driver> getCommonDriver() {
        return commonDriver;
    }

    public static void setCommonDriver(List<Driver> commonDriver) {
        ShipperApplication.commonDriver = commonDriver;
    }

    public static List<Person> getCommonConsignor() {
        return commonConsignor;
    }

    public static void setCommonConsignor(List<Person> commonConsignor) {
        ShipperApplication.commonConsignor = commonConsignor;
    }

    public static List<Person> getCommonConsignee() {
        return commonConsignee;
    }

    public static void setCommonConsignee(List<Person> commonConsignee) {
        ShipperApplication.commonConsignee = commonConsignee;
    }

    public static List<CommonAddress> getCommonPick() {
        return commonPick;
    }

    public static void setCommonPick(List<CommonAddress> commonPick) {
        ShipperApplication.commonPick = commonPick;
    }

    public static List<CommonAddress> getCommonDelivery() {
        return commonDelivery;
    }

    public static void setCommonDelivery(List<CommonAddress> commonDelivery) {
        ShipperApplication.commonDelivery = commonDelivery;
    }

    public static List<Lnsurance> getLnsuranceList() {
        return lnsuranceList;
    }

    public static void setLnsuranceList(List<Lnsurance> lnsuranceList) {
        ShipperApplication.lnsuranceList = lnsuranceList;
    }

    public static Infor getInfor() {
        return infor;
    }

    public static void setInfor(Infor infor) {
        ShipperApplication.infor = infor;
    }
}
