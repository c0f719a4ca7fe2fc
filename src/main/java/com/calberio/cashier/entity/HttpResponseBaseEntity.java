/*
 * Carries the four top-level fields of a payment server reply.
 * HttpCenter.analysisResponseBaseEntity fills them from the keys Status, ErrCode, Result and
 * ErrMsg, and a field stays 0 or empty when its key is absent.
 */
package com.calberio.cashier.entity;

/**
 * @className： HttpResponseBaseEntity
 * @description：类描述——Http请求返回数据的实体
 * 
 */
public class HttpResponseBaseEntity {

    int iStatus;
    int iErrCode;
    /**
     * Holds JSON text of its own, which HttpCenter parses a second time.
     */
    String strResult;
    String strErrMsg;

    public int getiStatus() {
        return iStatus;
    }

    public void setiStatus(int iStatus) {
        this.iStatus = iStatus;
    }

    public int getiErrCode() {
        return iErrCode;
    }

    public void setiErrCode(int iErrCode) {
        this.iErrCode = iErrCode;
    }

    public String getStrResult() {
        return strResult;
    }

    public void setStrResult(String strResult) {
        this.strResult = strResult;
    }

    public String getStrErrMsg() {
        return strErrMsg;
    }

    public void setStrErrMsg(String strErrMsg) {
        this.strErrMsg = strErrMsg;
    }

}
