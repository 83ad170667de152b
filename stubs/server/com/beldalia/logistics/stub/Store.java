package com.beldalia.logistics.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in backend's state, loaded from the seed file. The seed parts are fastjson objects that every
 * area reads and changes in place.
 *
 * An account holds: login, mobile, passwd, pay_passwd, editor (joined network poster or ""),
 * profile (the Infor fields), wl (followed company logistic ids), net (network posters),
 * often_driver ({id, driver_poster, intro}), consignor / consignee (Person rows),
 * pick / take (CommonAddress rows).
 */
public class Store {

    public final JSONObject seed;
    public final JSONArray accounts, networks, companies, drivers, insurers;
    /**
     * Published waybills (orders): each row has the Waybill bean's keys plus "owner" (the shipper's
     * login). Every area reads and changes these rows in place.
     */
    public final JSONArray orders;
    /** {version, url} of the update check. */
    public final JSONObject apk;
    /** Seeded picture name -> colour ("#RRGGBB"). */
    public final JSONObject pictures;

    /** token -> login. */
    public final Map<String, String> sessions = new HashMap<>();
    /** Tokens that have passed the fund password (logistic_fund/login). */
    public final Set<String> fundTokens = new HashSet<>();
    /** mobile -> unused code; mobile -> last code sent. */
    final Map<String, String> sms = new HashMap<>(), lastSms = new HashMap<>();

    private int lastId = 1000;

    Store(String seedPath) throws IOException {
        seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        // Each area may keep its own part of the seed beside it, in seed-AREA.json: arrays under
        // one key are joined, other keys are added.
        try (DirectoryStream<Path> parts = Files.newDirectoryStream(Paths.get(seedPath).toAbsolutePath().getParent(), "seed-*.json")) {
            for (Path part : parts) {
                JSONObject more = JSON.parseObject(new String(Files.readAllBytes(part), StandardCharsets.UTF_8));
                for (String key : more.keySet()) {
                    if (seed.get(key) instanceof JSONArray && more.get(key) instanceof JSONArray) {
                        seed.getJSONArray(key).addAll(more.getJSONArray(key));
                    } else {
                        seed.put(key, more.get(key));
                    }
                }
            }
        }
        if (!seed.containsKey("orders")) {
            seed.put("orders", new JSONArray());
        }
        orders = seed.getJSONArray("orders");
        accounts = seed.getJSONArray("accounts");
        networks = seed.getJSONArray("networks");
        companies = seed.getJSONArray("companies");
        drivers = seed.getJSONArray("drivers");
        insurers = seed.getJSONArray("insurers");
        apk = seed.getJSONObject("apk");
        pictures = seed.getJSONObject("pictures");
    }

    /** A new row id, above every seeded one. */
    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    /** The first element whose key equals value, or null. */
    public static JSONObject find(JSONArray array, String key, String value) {
        if (value == null) {
            return null;
        }
        for (int i = 0; i < array.size(); i++) {
            if (value.equals(array.getJSONObject(i).getString(key))) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    public JSONObject accountByLogin(String login) {
        return find(accounts, "login", login);
    }

    public JSONObject accountByMobile(String mobile) {
        return find(accounts, "mobile", mobile);
    }

    /** By login name, else by mobile. */
    public JSONObject account(String loginOrMobile) {
        JSONObject a = accountByLogin(loginOrMobile);
        return a != null ? a : accountByMobile(loginOrMobile);
    }

    public JSONObject network(String poster) {
        return find(networks, "poster", poster);
    }

    public JSONObject company(String logistic) {
        return find(companies, "logistic", logistic);
    }

    public JSONObject driver(String driverPoster) {
        return find(drivers, "driver_poster", driverPoster);
    }

    /** A driver with his car's fields and his company's name, flat (the Driver bean's keys). */
    public JSONObject driverRow(JSONObject driver) {
        JSONObject row = new JSONObject(true);
        row.putAll(driver);
        row.remove("car");
        row.putAll(driver.getJSONObject("car"));
        JSONObject company = company(driver.getString("logistic"));
        row.put("logistic_name", company == null ? "" : company.getString("company"));
        return row;
    }
}
