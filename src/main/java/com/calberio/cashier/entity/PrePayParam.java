/*
 * Collects the values a pre-order reply yields for starting a payment.
 * HttpCenter.asynPreOrderWithChannel fills it and hands it to the request listener. channelId is
 * always set. Channel "2002" fills only alipayInfo, "2001" fills the seven WeChat fields, and any
 * other channel leaves every other field null.
 */
package com.calberio.cashier.entity;

import com.calberio.cashier.util.LogUtil;

/**
 * @className： 支付宝或微信预下单之后返回的支付参数实体
 * 
 */
public class PrePayParam {
    private String channelId;// 2002:支付宝 2001:微信

    /**
     * These seven fields come from the keys appid, partnerid, noncestr, prepayid, sign, timestamp
     * and package of the nested payInfo object; a missing key becomes "".
     */
    private String strAppId;// 微信应用 id
    private String strPartnerId;// 微信商户号
    private String strNonce; // 随机串
    private String strPrepayId;// 预支付订单号
    private String strSign; // 签名
    private String strTimeStamp;// 时间戳
    private String strPackage; // 扩展字段

    /**
     * Copied unchanged from the payInfo string of a "2002" reply.
     */
    private String alipayInfo;// 返回签过名的信息

    public String getAlipayInfo() {
        return alipayInfo;
    }

    public void setAlipayInfo(String alipayInfo) {
        this.alipayInfo = alipayInfo;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getStrPackage() {
        return strPackage;
    }

    public void setStrPackage(String strPackage) {
        this.strPackage = strPackage;
    }

    public String getStrAppId() {
        return strAppId;
    }

    public void setStrAppId(String strAppId) {
        this.strAppId = strAppId;
    }

    public String getStrPartnerId() {
        return strPartnerId;
    }

    public void setStrPartnerId(String strPartnerId) {
        // Logs every value passed in, null included, before storing it.
        LogUtil.d("strPartnerId = " + strPartnerId);
        this.strPartnerId = strPartnerId;
    }

    public String getStrNonce() {
        return strNonce;
    }

    public void setStrNonce(String strNonce) {
        this.strNonce = strNonce;
    }

    public String getStrPrepayId() {
        return strPrepayId;
    }

    public void setStrPrepayId(String strPrepayId) {
        this.strPrepayId = strPrepayId;
    }

    public String getStrSign() {
        return strSign;
    }

    public void setStrSign(String strSign) {
        this.strSign = strSign;
    }

    public String getStrTimeStamp() {
        return strTimeStamp;
    }

    public void setStrTimeStamp(String strTimeStamp) {
        this.strTimeStamp = strTimeStamp;
    }

    /**
     * alipayInfo is printed under the label nonPayParam.
     */
    @Override
    public String toString() {
        return "PrePayParam [channelId=" + channelId + ", strAppId=" + strAppId
                + ", strPartnerId=" + strPartnerId + ", strNonce=" + strNonce
                + ", strPrepayId=" + strPrepayId + ", strSign=" + strSign
                + ", strTimeStamp=" + strTimeStamp + ", strPackage="
                + strPackage + ", nonPayParam=" + alipayInfo + "]";
    }

}
