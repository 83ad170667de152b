/*
 * Holds one record as fifty String fields and four int fields, each behind a getter and setter
 * pair with no validation, conversion or derived values. Callers set fields in any order and read
 * them back; an unset String reads as null, while an unset int reads as 0. Related-looking groups,
 * such as amount, price and js_price, or status, status_name and status_claim_name, are stored
 * independently, so changing one never updates another. It implements Serializable without a
 * serialVersionUID, so the computed one changes whenever fields are added, removed or renamed.
 */
package com.beldalia.logistics.owner.bean;

import java.io.Serializable;

public class Waybill implements Serializable {
    /**
     * This declaration holds most of the String fields. The rest (report, status_position, model,
     * mold, from_address, to_address and price) are declared further down between methods. Java
     * permits this, since field order matters only for initialisers and none are used here.
     */
    private String amount, status, cdate, ctime, driver, logistic, poster, pcon_mobile, scon_mobile, trader,
            zc_date, latest_date, remark, pcon_company, pcon_contact, pcon_area_name, from_area, to_area, xid, pcon_address, status_claim, claim,
            scon_company, scon_contact, scon_area_name, scon_address, status_claim_name, status_name, goods_name, num1, num2, claim_id,
            type, cause, view, status_ok, status_a, id, reportDate, from_area_name, to_area_name, product, js_price;

    /**
     * claim_id is a String, so an unset value is null, whereas pingjia_id and tousu_id are ints
     * that read 0 when unset.
     */
    public String getClaim_id() {
        return claim_id;
    }

    public void setClaim_id(String claim_id) {
        this.claim_id = claim_id;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    /**
     * Declared after the accessors that use it. report and reportDate are separate fields, and the
     * class does not link them.
     */
    private String report;

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public String getTrader() {
        return trader;
    }

    public void setTrader(String trader) {
        this.trader = trader;
    }

    public String getStatus_claim() {
        return status_claim;
    }

    public void setStatus_claim(String status_claim) {
        this.status_claim = status_claim;
    }

    public String getClaim() {
        return claim;
    }

    public void setClaim(String claim) {
        this.claim = claim;
    }

    public String getStatus_claim_name() {
        return status_claim_name;
    }

    public void setStatus_claim_name(String status_claim_name) {
        this.status_claim_name = status_claim_name;
    }

    /**
     * driver, logistic, poster and trader are plain strings. The class holds no references to
     * other objects, so only the text passed in is kept.
     */
    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getLogistic() {
        return logistic;
    }

    public void setLogistic(String logistic) {
        this.logistic = logistic;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getPcon_mobile() {
        return pcon_mobile;
    }

    public void setPcon_mobile(String pcon_mobile) {
        this.pcon_mobile = pcon_mobile;
    }

    public String getScon_mobile() {
        return scon_mobile;
    }

    public void setScon_mobile(String scon_mobile) {
        this.scon_mobile = scon_mobile;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getFrom_area() {
        return from_area;
    }

    public void setFrom_area(String from_area) {
        this.from_area = from_area;
    }

    public String getTo_area() {
        return to_area;
    }

    public void setTo_area(String to_area) {
        this.to_area = to_area;
    }

    /**
     * These four are the only primitive fields. They default to 0, so a value that was never set
     * cannot be told apart from an explicit 0, and they serialize as ints rather than as text.
     */
    private int pingjia, pingjia_id, tousu, tousu_id;
    private String status_position, model, mold;

    /**
     * Returns the stored int directly, or 0 if setPingjia was never called.
     */
    public int getPingjia() {
        return pingjia;
    }

    public void setPingjia(int pingjia) {
        this.pingjia = pingjia;
    }

    public int getPingjia_id() {
        return pingjia_id;
    }

    public void setPingjia_id(int pingjia_id) {
        this.pingjia_id = pingjia_id;
    }

    public int getTousu() {
        return tousu;
    }

    /**
     * Accepts any int, negative values included, since no range is checked.
     */
    public void setTousu(int tousu) {
        this.tousu = tousu;
    }

    public int getTousu_id() {
        return tousu_id;
    }

    public void setTousu_id(int tousu_id) {
        this.tousu_id = tousu_id;
    }

    public String getStatus_position() {
        return status_position;
    }

    public void setStatus_position(String status_position) {
        this.status_position = status_position;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMold() {
        return mold;
    }

    public void setMold(String mold) {
        this.mold = mold;
    }

    public String getXid() {
        return xid;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    /**
     * from_address, from_area and from_area_name are three independent fields, and setting one
     * leaves the other two untouched. The same holds for to_address, to_area and to_area_name.
     */
    public String getFrom_address() {
        return from_address;
    }

    public void setFrom_address(String from_address) {
        this.from_address = from_address;
    }

    /**
     * zc_date and latest_date are text with no date parsing or ordering check, so a latest_date
     * earlier than zc_date is stored without complaint.
     */
    public String getZc_date() {
        return zc_date;
    }

    public void setZc_date(String zc_date) {
        this.zc_date = zc_date;
    }

    private String from_address;

    public String getTo_address() {
        return to_address;
    }

    public void setTo_address(String to_address) {
        this.to_address = to_address;
    }

    public String getLatest_date() {
        return latest_date;
    }

    public void setLatest_date(String latest_date) {
        this.latest_date = latest_date;
    }

    /**
     * Declared after getTo_address and setTo_address, which still compile because methods may
     * refer to fields declared later in the class.
     */
    private String  to_address;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPcon_company() {
        return pcon_company;
    }

    public void setPcon_company(String pcon_company) {
        this.pcon_company = pcon_company;
    }

    public String getPcon_contact() {
        return pcon_contact;
    }

    public void setPcon_contact(String pcon_contact) {
        this.pcon_contact = pcon_contact;
    }

    public String getPcon_area_name() {
        return pcon_area_name;
    }

    public void setPcon_area_name(String pcon_area_name) {
        this.pcon_area_name = pcon_area_name;
    }

    public String getPcon_address() {
        return pcon_address;
    }

    public void setPcon_address(String pcon_address) {
        this.pcon_address = pcon_address;
    }

    public String getScon_company() {
        return scon_company;
    }

    public void setScon_company(String scon_company) {
        this.scon_company = scon_company;
    }

    public String getScon_contact() {
        return scon_contact;
    }

    public void setScon_contact(String scon_contact) {
        this.scon_contact = scon_contact;
    }

    public String getScon_area_name() {
        return scon_area_name;
    }

    public void setScon_area_name(String scon_area_name) {
        this.scon_area_name = scon_area_name;
    }

    public String getScon_address() {
        return scon_address;
    }

    public void setScon_address(String scon_address) {
        this.scon_address = scon_address;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    /**
     * num1 and num2 are kept as text, so any numeric use needs parsing by the caller. A value such
     * as 1.5 or an empty string is stored exactly as given.
     */
    public String getNum1() {
        return num1;
    }

    public void setNum1(String num1) {
        this.num1 = num1;
    }

    public String getNum2() {
        return num2;
    }

    public void setNum2(String num2) {
        this.num2 = num2;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    /**
     * price is a separate field from amount and js_price, and the class never derives one from
     * another. A caller reading price gets only what was passed to setPrice.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    private String price;

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus_a() {
        return status_a;
    }

    public void setStatus_a(String status_a) {
        this.status_a = status_a;
    }

    /**
     * status_ok and status_a, like status, status_name, status_claim and status_claim_name, are
     * unrelated fields here, and no setter changes more than its own field.
     */
    public String getStatus_ok() {
        return status_ok;
    }

    public void setStatus_ok(String status_ok) {
        this.status_ok = status_ok;
    }

    public String getFrom_area_name() {
        return from_area_name;
    }

    public void setFrom_area_name(String from_area_name) {
        this.from_area_name = from_area_name;
    }

    public String getTo_area_name() {
        return to_area_name;
    }

    public void setTo_area_name(String to_area_name) {
        this.to_area_name = to_area_name;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getJs_price() {
        return js_price;
    }

    public void setJs_price(String js_price) {
        this.js_price = js_price;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCdate() {
        return cdate;
    }

    /**
     * The last accessor pair. As elsewhere, the setter stores its argument as it is, null
     * included.
     */
    public void setCdate(String cdate) {
        this.cdate = cdate;
    }
}
