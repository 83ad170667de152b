package com.beldalia.logistics.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;

import static com.beldalia.logistics.stub.ShipperServer.SESSION_ERROR;
import static com.beldalia.logistics.stub.ShipperServer.exp;

/**
 * The stand-in's actions for my info, pictures and the profile. A profile's status: "0" under
 * review (a name is set) or not completed (no name), "1" approved, "2" rejected (with a remark).
 */
final class ProfileActions {

    /** The region tree the app's region picker shows (id, name, children). */
    private static JSONArray areas;

    private ProfileActions() {
    }

    static void register(ShipperServer s) {
        // 提交资料：个人 (type 1) 或企业 (type 2)；新图片为 Base64，未改的图片以 pic1/pic2/pic3 送回原名
        s.on("shipper_info", "change_company", p -> {
            JSONObject a = s.account(p);
            if (a == null) {
                return exp(SESSION_ERROR);
            }
            JSONObject old = a.getJSONObject("profile");
            String type = p.get("type");
            boolean person = "1".equals(type);
            if (!person && !"2".equals(type)) {
                return exp("请选择用户类型");
            }
            if (blank(p.get("name"))) {
                return exp(person ? "请输入姓名" : "请输入企业名称");
            }
            if (!person && blank(p.get("contact"))) {
                return exp("请输入联系人");
            }
            String region = regionName(p.get("regional"));
            if (region == null) {
                return exp("请选择区域");
            }
            if (blank(p.get("address"))) {
                return exp("请输入详细地址");
            }
            if (person && blank(p.get("idcard"))) {
                return exp("请输入身份证号");
            }
            if (!person && (p.get("creditcode") == null || p.get("creditcode").trim().length() != 18)) {
                return exp("请输入正确的统一社会信用代码");
            }
            String[] keys = person ? new String[]{"pic_front", "pic1", "pic_back", "pic2"} : new String[]{"pic_license", "pic3"};
            // 审核通过后：身份、名称、证件号与图片不可再改，其余字段照存，状态不变
            boolean approved = "1".equals(old.getString("status"));
            for (String key : approved ? new String[]{"type", "name", person ? "idcard" : "creditcode", keys[0], keys[keys.length - 2]} : new String[0]) {
                if (key.startsWith("pic_") ? p.get(key) != null : !p.get(key).equals(old.getString(key))) {
                    return exp("资料已审核通过，不可修改");
                }
            }
            String[] missing = person ? new String[]{"请上传身份证照正面", "请上传身份证照反面"} : new String[]{"请上传营业执照"};
            String[] pics = new String[keys.length / 2];
            for (int i = 0; i < pics.length; i++) {
                pics[i] = picture(s, p.get(keys[2 * i]), p.get(keys[2 * i + 1]), old.getString(keys[2 * i]));
                if (pics[i] == null) {
                    return exp(missing[i]);
                }
            }
            for (String key : person ? new String[]{"type", "name", "regional", "email", "address", "idcard"}
                    : new String[]{"type", "name", "regional", "email", "address", "contact", "tel", "fax", "creditcode"}) {
                old.put(key, p.get(key) == null ? "" : p.get(key));
            }
            old.put("regional_name", region);
            for (int i = 0; i < pics.length; i++) {
                old.put(keys[2 * i], pics[i]);
            }
            if (!approved) {
                old.put("status", "0");
            }
            old.put("remark", "");
            return exp("active");
        });
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    /**
     * A new picture (Base64) is kept and its served name returned; a kept one must be the name the
     * profile holds. Null when neither is usable.
     */
    private static String picture(ShipperServer s, String data, String kept, String current) {
        if (data != null && !data.isEmpty()) {
            try {
                byte[] bytes = Base64.getMimeDecoder().decode(data);
                return ImageIO.read(new ByteArrayInputStream(bytes)) == null ? null : s.putPicture(bytes);
            } catch (IllegalArgumentException | IOException e) {
                return null;
            }
        }
        return kept != null && !kept.isEmpty() && kept.equals(current) ? kept : null;
    }

    /** The names from the province down to the region's code, joined as the region picker joins them. */
    static String regionName(String code) {
        if (areas == null) {
            try {
                areas = JSON.parseArray(new String(Files.readAllBytes(Paths.get("src/main/assets/area.json")), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        StringBuilder name = new StringBuilder();
        JSONArray level = areas;
        while (code != null && level != null) {
            JSONObject next = null;
            for (int i = 0; i < level.size(); i++) {
                if (code.startsWith(level.getJSONObject(i).getString("id"))) {
                    next = level.getJSONObject(i);
                }
            }
            if (next == null) {
                return null;
            }
            name.append(next.getString("name"));
            if (code.equals(next.getString("id"))) {
                return name.toString();
            }
            level = next.getJSONArray("children");
        }
        return null;
    }
}
