/*
 * Receives a decode outcome: a ZXing Result, or a failure type and reason.
 */
package com.calberio.client.QRCodeScan.decode;

import com.google.zxing.Result;

public interface DecodeImageCallback {

    public void decodeSucceed(Result result);

    public void decodeFail(int type, String reason);

}
