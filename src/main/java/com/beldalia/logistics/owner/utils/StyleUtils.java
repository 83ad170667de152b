/*
 * Turns status codes and raw strings from the server into display labels, text colours and
 * status-dot drawables, writing them straight onto the views the caller passes in. Every method is
 * static; the only shared state is three public label arrays. Several labels written here, such as
 * the claim labels from setColor1 and the payment label from setPayStatus, are later matched by
 * their exact text in setPayforStatus, so those strings must stay identical. Methods whose switch
 * has no default leave the views unchanged for unknown codes. The if-else versions with a final
 * else blank the text and icon instead.
 */
package com.beldalia.logistics.owner.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.ShipperApplication;
import com.beldalia.logistics.owner.bean.Offer;
import com.beldalia.logistics.owner.bean.Waybill;

import java.util.List;

/**
 *
 * 主题:统一各界面的风格样式
 */

public class StyleUtils {

    /**
     * Review labels by position; the order matches codes "0", "1" and "2" as shown by
     * changeStatus.
     */
    public static String[] status = {"审核中", "审核通过", "审核失败"};
    /**
     * Entry 0 is a placeholder prompt. The rest repeat the labels that setStatus and setStatus11
     * write, so a wording change should be made in both places.
     */
    public static String[] statusStr = {"状态选择", "待托运确认", "达成结算", "结算退回", "支付中", "支付完成", "支付失败"};
    /**
     * Entry 0 is a placeholder prompt. The rest repeat labels written by setColor0, setColor1 and
     * setColor, so they must be kept in step with those methods.
     */
    public static String[] statusStr1 = {"状态选择", "报价待确认", "承运中", "运输完成", "承运终止", "托运终止", "达成赔付", "接单已取消", "运单过期"};

	//在右侧显示黄色三角形
	public static void setYellowTopStyle(Context con,ExtendedRadioButton view){
		// Text colour and triangle drawable are set together. The three triangle styles differ
		// only in these two resources, so switching from one style to another fully overwrites the
		// previous look.
		view.setTextColor(con.getResources().getColor(R.color.orange2));
		view.setCompoundDrawablesWith(null,null, con.getResources().getDrawable(R.mipmap.yellowtriangle),null);
	}
	public static void setYellowBottomStyle(Context con,ExtendedRadioButton view){
		view.setTextColor(con.getResources().getColor(R.color.orange2));
		view.setCompoundDrawablesWith(null,null, con.getResources().getDrawable(R.mipmap.yellow1triangle),null);
	}

	public static void setBlackBottomStyle(Context con,ExtendedRadioButton view){
		view.setTextColor(con.getResources().getColor(R.color.grey1));
		view.setCompoundDrawablesWith(null,null, con.getResources().getDrawable(R.mipmap.blacktriangle),null);
	}
	//设置button样式
	public static void setYellowBg(Context con, Button view){
		view.setTextColor(con.getResources().getColor(R.color.orange1));
		view.setBackgroundResource(R.drawable.role);
	}
	public static void setBlueBg(Context con,Button view){
		view.setTextColor(con.getResources().getColor(R.color.more));
		view.setBackgroundResource(R.drawable.blue6);
	}
	//将字体颜色设置为黑色
	public static void setBlackFont(Context con,TextView viewText){
		viewText.setTextColor(con.getResources().getColor(R.color.black1));
	}
	//将字体颜色设置为灰色
	public static void setGreyFont(Context con,TextView viewText){
		viewText.setTextColor(con.getResources().getColor(R.color.grey4));
	}
	//将字体颜色设置为红色，字体大小为15
	public static void setRedFont(Context con,TextView viewText){
		viewText.setTextColor(con.getResources().getColor(R.color.red));
		// The size is in scaled pixels, so it follows the user's system font-size setting.
		viewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	}
    /**
     * Red is used for "0", "-1" and "-2", and the "more" colour for "1" and "2". A null status
     * returns at once. Any other code keeps the text and colour the view already had.
     */
    public static void setOfferStatus(Context con, String status, TextView view) {
        if (status == null)
            return;
        switch (status) {
            case "0":
                view.setText("未报价");
                view.setTextColor(con.getResources().getColor(R.color.red));
                break;
            case "1":
                view.setText("已确认");
                view.setTextColor(con.getResources().getColor(R.color.more));
                break;
            case "2":
                view.setText("已报价");
                view.setTextColor(con.getResources().getColor(R.color.more));
                break;
            case "-1":
                view.setText("运单取消");
                view.setTextColor(con.getResources().getColor(R.color.red));
                break;
            case "-2":
                view.setText("司机拒绝");
                view.setTextColor(con.getResources().getColor(R.color.red));
                break;
        }
    }
    /**
     * Only the label and the dot background change, never the text colour. "-2", "-1", "3" and "4"
     * get a red dot; "2" and "5" get green. A null or unlisted code changes nothing.
     */
    public static void setColor(String status, ImageView icon, TextView view) {
        if (status == null)
            return;
        switch (status) {
            case "-2":
                view.setText("运单过期");
                icon.setBackgroundResource(R.drawable.redcircle);
                break;
            case "-1":
                view.setText("接单已取消");
                icon.setBackgroundResource(R.drawable.redcircle);
                break;
            case "2":
                view.setText("运输完成");
                icon.setBackgroundResource(R.drawable.greencircle);
                break;
            case "5":
                view.setText("达成赔付");
                icon.setBackgroundResource(R.drawable.greencircle);
                break;

            case "3":
                view.setText("承运终止");
                icon.setBackgroundResource(R.drawable.redcircle);
                break;
            case "4":
                view.setText("托运终止");
                icon.setBackgroundResource(R.drawable.redcircle);
                break;

        }
    }

    /**
     * Checks run in priority order: the claim flag first, then the report flag, then the model.
     * For example, claim "1" with status_claim "11" shows 达成赔付 with a green dot even when report
     * is also "1". If claim is "1" but status_claim is not one of "00", "01" or "11", nothing is
     * written and report is never consulted.
     */
    public static void setColor1(Waybill way,ImageView icon,TextView view){
        if("1".equals(way.getClaim())){
            if("00".equals(way.getStatus_claim())){
                view.setText("赔付被拒绝");
                icon.setBackgroundResource(R.drawable.redcircle);
            }else if("01".equals(way.getStatus_claim())){
                view.setText("赔付待确认");
                icon.setBackgroundResource(R.drawable.greencircle);
            }else if("11".equals(way.getStatus_claim())){
                view.setText("达成赔付");
                icon.setBackgroundResource(R.drawable.greencircle);
            }
        }else if("1".equals(way.getReport())){
            if("00".equals(way.getStatus_ok())){
                view.setText("汇报退回");
                icon.setBackgroundResource(R.drawable.bluecircle);
            }else if("01".equals(way.getStatus_ok())){
                // Model "2" changes only the wording; the dot is green in both cases.
                if("2".equals(way.getModel())){
                    view.setText("已送达待确认");
                }else {
                    view.setText("汇报待确认");
                }
                icon.setBackgroundResource(R.drawable.greencircle);

            }
        }else {
            // With neither a claim nor a report, only the text is set here. For model "2",
            // status_position "1" gives 运输中 and any other value gives 待运输.
            if("2".equals(way.getModel())){
                view.setText("1".equals(way.getStatus_position())?"运输中":"待运输");
            }else {
                view.setText("承运中");
            }
        }
    }
    /**
     * The dot is always yellow. Only "1" gives 报价待确认; anything else, including null, gives 待接单.
     */
    public static void setColor0(String status, ImageView icon, TextView view) {

        icon.setBackgroundResource(R.drawable.yellowcircle);
        if ("1".equals(status)) {
            view.setText("报价待确认");
        } else {
            view.setText("待接单");
        }
    }
    /**
     * A null or empty list gives 待接单. Otherwise the label depends on whether any offer has status
     * "2": for example, offer statuses ["0","2"] give 报价待确认 and ["0","1"] give 待接单.
     */
    public static void setColorDetail0(List<Offer> list, ImageView icon, TextView view) {

        icon.setBackgroundResource(R.drawable.yellowcircle);
        if (list != null && list.size() > 0) {
            boolean isHas2 = false;
            // The loop stops at the first match, because one offer with status "2" is enough.
            for (Offer offer : list) {
                if ("2".equals(offer.getStatus())) {
                    isHas2 = true;
                    break;
                }
            }
            view.setText(isHas2 ? "报价待确认" : "待接单");
        } else {
            view.setText("待接单");
        }
    }

    /**
     * 将字符串显示成最多数个字符  （省份信息1）
     */
    public static void subStringArea(String str1, TextView view1) {
        // str1 must be non-null. A 9-character string keeps its first 7 characters plus "..."; a
        // string of 7 characters or fewer is shown whole.
        if (str1.length() > 7) {
            view1.setText(str1.substring(0, 7) + "...");
        } else {
            view1.setText(str1);
        }
    }

    /**
     * 将字符串显示成最多数个字符 （货物信息）
     */
    public static void subStringProduct(String str, TextView view) {
        if (str.length() > 6) {
            // "/" is appended in both branches. For example, an 8-character name becomes its first
            // 6 characters plus ".../", and "Steel" becomes "Steel/".
            view.setText(str.substring(0, 6) + ".../");
        } else {
            view.setText(str + "/");
        }
    }

    /**
     * 将字符串显示成最多数个字符  （公司信息）
     */
    public static void subStringOffer(String str, TextView view) {
        // Cuts after 4 characters, so a 6-character name shows 4 characters plus "...".
        if (str.length() > 4) {
            view.setText(str.substring(0, 4) + "...");
        } else {
            view.setText(str);
        }
    }


    /**
     * Only "00" and "01" are handled, and both use a yellow dot. Any other value, including null,
     * leaves the views as they were.
     */
    public static void setStatus(String status, ImageView icon, TextView view) {

        if ("00".equals(status)) {
            view.setText("结算退回");
            icon.setBackgroundResource(R.drawable.yellowcircle);
        } else if ("01".equals(status)) {
            view.setText("待托运确认");
            icon.setBackgroundResource(R.drawable.yellowcircle);
        }


    }
    /**
     * payMethod is touched only when t is true, so callers may pass null for it when t is false.
     * Codes "0" and "3" set the action text to 支付; every other case sets 查看.
     */
    public static void setStatus11(String status, ImageView icon, TextView view,TextView payMethod,boolean t) {

        if ("0".equals(status)) {
            view.setText("达成结算");
            icon.setBackgroundResource(R.drawable.greencircle);
            if (t)
                payMethod.setText("支付");

        } else if ("1".equals(status)) {
            view.setText("支付完成");
            icon.setBackgroundResource(R.drawable.greencircle);
            if (t)
                payMethod.setText("查看");
        } else if ("2".equals(status)) {
            view.setText("支付失败");
            icon.setBackgroundResource(R.drawable.redcircle);
            if (t)
                payMethod.setText("查看");
        }else if ("3".equals(status)) {
            view.setText("支付中");
            icon.setBackgroundResource(R.drawable.bluecircle);
            if (t)
                payMethod.setText("支付");
        }else {
            // Unknown or null codes blank the label and remove the dot, so a reused view shows no
            // stale status.
            view.setText("");
            icon.setBackground(null);
            if (t)
                payMethod.setText("查看");
        }
    }
    /**
     * "10" and "11" share 支付中, while "12" is shown separately as 待支付. Null and unlisted codes
     * reach the final else, which blanks the views and sets 查看 when t is true.
     */
    public static void setPayStatus(String status, ImageView icon, TextView view,TextView payMethod,boolean t) {
        if ("5".equals(status)) {//支付成功
            view.setText("支付成功");
            icon.setBackgroundResource(R.drawable.greencircle);
            if (t)
                payMethod.setText("查看");
        } else if ("6".equals(status)) {
            view.setText("支付失败");
            icon.setBackgroundResource(R.drawable.redcircle);
            if (t)
                payMethod.setText("查看");
        }else if ("12".equals(status)) {
            view.setText("待支付");
            icon.setBackgroundResource(R.drawable.bluecircle);
            if (t)
                payMethod.setText("支付");
        }else if ("10".equals(status)|| "11".equals(status)) {
            view.setText("支付中");
            icon.setBackgroundResource(R.drawable.bluecircle);
            if (t)
                payMethod.setText("支付");
        }  else {
            view.setText("");
            icon.setBackground(null);
            if (t)
                payMethod.setText("查看");
        }
    }

    /**
     * Unlike setPayStatus, "12" is grouped with "10" and "11" as 到账中. There is no action text to
     * set.
     */
    public static void setSellPayStatus(String status, ImageView icon, TextView view) {
        if ("5".equals(status)) {
            view.setText("到账成功");
            icon.setBackgroundResource(R.drawable.greencircle);
        } else if ("6".equals(status)) {
            view.setText("到账失败");
            icon.setBackgroundResource(R.drawable.redcircle);
        }else if ("10".equals(status) || "11".equals(status) || "12".equals(status)) {
            view.setText("到账中");
            icon.setBackgroundResource(R.drawable.bluecircle);
        }   else {
            view.setText("");
            icon.setBackground(null);
        }
    }

    /**
     * Returns the label instead of writing it. The default branch treats every unlisted code as
     * 支付中 with a blue dot, whereas the five-argument overload blanks the views. A null status
     * throws NullPointerException, because the switch is on a String.
     */
    public static String setPayStatus(Context con,String status,ImageView icon) {
        String orderStatus = "";
        switch (status) {
            case "5":
                orderStatus = "支付成功";
                icon.setBackgroundResource(R.drawable.greencircle);
                break;
            case "6":
                orderStatus = "支付失败";
                icon.setBackgroundResource(R.drawable.redcircle);
                break;
            case "12":
                orderStatus = "待支付";
                icon.setBackgroundResource(R.drawable.bluecircle);
                break;
            default:
                orderStatus = "支付中";
                icon.setBackgroundResource(R.drawable.bluecircle);
                break;
        }

        return orderStatus;
    }
    //transfer_status(1：转账中，2：转账成功，3：转账失败，'4：转账取消',')
    public static String setRecordsStatus(Context context,String status, ImageView icon) {
        String orderStatus = "";
        switch (status) {
            case "1":
                orderStatus = "转账中";
                icon.setBackgroundResource(R.drawable.bluecircle);
                break;
            case "2":
                orderStatus = "转账成功";
                icon.setBackgroundResource(R.drawable.greencircle);
                break;
            case "3":
                orderStatus = "转账失败";
                icon.setBackgroundResource(R.drawable.redcircle);
                break;
            case "4":
                orderStatus = "转账取消";
                icon.setBackgroundResource(R.drawable.redcircle);
                break;
            default:
                orderStatus = "未激活";
                icon.setBackgroundResource(R.drawable.redcircle);
                break;
        }
        return orderStatus;
    }
    //transfer_status(1：转账中，2：转账成功，3：转账失败，'4：转账取消',')
    public static String setRecordsStatus(Context context, TextView view,String status) {
        String status1 = "";
        switch (status) {
            case "1":
                status1 = "转账中";
                view.setTextColor(context.getResources().getColor(R.color.blue2));
                break;
            case "2":
                status1 = "转账成功";
                view.setTextColor(context.getResources().getColor(R.color.green2));
                break;
            case "3":
                status1 = "转账失败";
                view.setTextColor(context.getResources().getColor(R.color.red));
                break;
            case "4":
                status1 = "转账取消";
                view.setTextColor(context.getResources().getColor(R.color.red));
                break;
            default:
                status1 = "未激活";
                view.setTextColor(context.getResources().getColor(R.color.red));
                break;
        }
        return status1;
    }
    /**
     * Unlisted codes return an empty string; a null type throws NullPointerException.
     */
    public static String changeType(String type) {
        String bossType = "";
        switch (type) {
            case "2":
                bossType = "已完成";
                break;
            case "3":
                bossType = "承运终止";
                break;
            case "4":
                bossType = "托运终止";
                break;
        }
        return bossType;
    }



    /**
     * Unlisted codes return an empty string; null throws NullPointerException.
     */
    public static String changeView(String type) {
        String bossType = "";
        switch (type) {
            case "1":
                bossType = "托运支付";
                break;
            case "2":
                bossType = "承运支付";
                break;
            case "3":
                bossType = "无需支付";
                break;
        }
        return bossType;
    }

    /**
     * Maps scores "1" to "5" to word ratings from worst to best. Anything else returns "", and
     * null throws NullPointerException.
     */
    public static String setScore(String score){
        String score1 = "";
        switch (score){
            case "1":
                score1 = "非常差";
                break;
            case "2":
                score1 ="差";
                break;
            case "3":
                score1 ="一般";
                break;
            case "4":
                score1 ="好";
                break;
            case "5":
                score1 ="很好";
                break;
        }
        return score1;
    }

    /**
     * Null-safe, because the literal is the receiver of each equals call. An unknown value returns
     * "".
     */
    public static String changeEvaluate(String evaluate) {
        String result = "";
        if ("good".equals(evaluate))
            result = "好评";
        else if ("medium".equals(evaluate))
            result = "中评";
        else if ("bad".equals(evaluate))
            result = "差评";
        return result;
    }
    /**
     * 改变密码输入格式
     */
    public static void changePwdType(Context context,final EditText view,ImageView icon) {
        // The icon itself holds the show/hide state. The check compares ConstantState by reference
        // against the eyes resource, so it matches only while the view shows that same resource.
        // The image is then swapped to eyes1 and the password is made visible; otherwise both are
        // switched back.
        Drawable.ConstantState constantState = context.getResources().getDrawable(R.mipmap.eyes).getConstantState();
        if (icon.getDrawable().getConstantState() == constantState) {
            icon.setImageResource(R.mipmap.eyes1);
            view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            icon.setImageResource(R.mipmap.eyes);
            view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Moves the cursor to the end after the input type changes. This is skipped when the
        // trimmed text is empty.
        if (!view.getText().toString().trim().isEmpty()) {
            view.setSelection(view.length());
        }
    }
    //提现状态
    public static void cashStatus(Context context,TextView view,String status) {
        // Null returns early, and "9" and "10" both show 等待审核. Unlisted codes leave the view
        // unchanged.
        if (status == null)
            return;
        switch (status) {
            case "0":
                view.setText("等待提现");
                view.setTextColor(context.getResources().getColor(R.color.more));
                break;
            case "1":
                view.setText("提现成功");
                view.setTextColor(context.getResources().getColor(R.color.more));
                break;
            case "2":
                view.setText("提现失败");
                view.setTextColor(context.getResources().getColor(R.color.red));
                break;
            case "3":
                view.setText("提现中");
                view.setTextColor(context.getResources().getColor(R.color.yellow2));
                break;
            case "4":
                view.setText("用户取消");
                view.setTextColor(context.getResources().getColor(R.color.red));
                break;
            case "9":
            case "10":
                view.setText("等待审核");
                view.setTextColor(context.getResources().getColor(R.color.yellow2));
                break;
        }
    }
    /**
     * Null and codes other than "1", "2" and "3" leave the view unchanged.
     */
    public static void rechargeStatus(Context context,TextView view,String status){
        if (status == null)
            return;
        switch (status) {
            case "1":
                view.setText("充值成功");
                view.setTextColor(context.getResources().getColor(R.color.more));
                break;
            case "2":
                view.setText("充值失败");
                view.setTextColor(context.getResources().getColor(R.color.red));
                break;
            case "3":
                view.setText("充值申请中");
                view.setTextColor(context.getResources().getColor(R.color.yellow2));
                break;
        }
    }

    /**
     * 设置审核结果页面的显示信息
     */
    public static void changeStatus(Context con, TextView statusText, String status, ImageView icon, LinearLayout layout) {
        // Status, icon and background colour change together. Case "2" reads the remark from
        // ShipperApplication.getInfor(), so that object must already be loaded when a failed
        // review is shown.
        if (status == null)
            return;
        switch (status) {
            case "0":
                statusText.setText("审核中");
                statusText.setTextColor(con.getResources().getColor(R.color.more));
                icon.setImageResource(R.mipmap.underreview);
                layout.setBackgroundColor(con.getResources().getColor(R.color.blue6));
                break;
            case "1":
                statusText.setText("审核通过");
                statusText.setTextColor(con.getResources().getColor(R.color.green2));
                icon.setImageResource(R.mipmap.pass);
                layout.setBackgroundColor(con.getResources().getColor(R.color.green1));
                break;
            case "2":
                statusText.setText("审核失败:" + ShipperApplication.getInfor().getRemark());
                statusText.setTextColor(con.getResources().getColor(R.color.red));
                icon.setImageResource(R.mipmap.fail);
                layout.setBackgroundColor(con.getResources().getColor(R.color.red3));
                break;
        }
    }

    /**
     * 设置链接文字颜色并取消下划线
     */
    public static void setUnderLine(Context con, TextPaint ds){
        // The colour is written straight to the paint passed in, so it affects whatever text that
        // paint draws next.
        ds.setColor(con.getResources().getColor(R.color.more));
        //取消下划线
        ds.setUnderlineText(false);
    }

    /**
     * 设置运费赔付
     */
    public static void  setPayforStatus(TextView txtRefuse,TextView txtCencelClaimer, String status,ImageView icon){
        // Matches on label text, not codes: 赔付待确认 and 赔付被拒绝 come from setColor1 and 支付成功 from
        // setPayStatus. Only 赔付被拒绝 shows txtRefuse and only 支付成功 shows txtCencelClaimer; every
        // other label hides both and shows a green dot. A null status throws NullPointerException.
        switch (status){
            case "赔付待确认":
                icon.setImageResource(R.drawable.yellowcircle);
                txtRefuse.setVisibility(View.GONE);
                txtCencelClaimer.setVisibility(View.GONE);
                break;
            case "赔付被拒绝":
                txtRefuse.setVisibility(View.VISIBLE);
                txtCencelClaimer.setVisibility(View.GONE);
                icon.setImageResource(R.drawable.redcircle);
                break;
            case "支付成功":
                txtRefuse.setVisibility(View.GONE);
                txtCencelClaimer.setVisibility(View.VISIBLE);
                icon.setImageResource(R.drawable.greencircle);
                break;
            default:
                icon.setImageResource(R.drawable.greencircle);
                txtRefuse.setVisibility(View.GONE);
                txtCencelClaimer.setVisibility(View.GONE);
        }
    }

    /**
     * 设置运费赔付的状态
     */
    public static void  setPayforStatus(String status,ImageView icon){
        // Same label matching without the two text views. Any other label, including 支付成功, gets a
        // green dot, and null throws NullPointerException.
        switch (status){
            case "赔付待确认":
                icon.setImageResource(R.drawable.yellowcircle);
                break;
            case "赔付被拒绝":
                icon.setImageResource(R.drawable.redcircle);
                break;
            default:
                icon.setImageResource(R.drawable.greencircle);
        }
    }
}
