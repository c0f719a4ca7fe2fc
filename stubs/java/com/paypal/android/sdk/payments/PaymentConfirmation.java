/*
 * Stand-in for the PayPal Android SDK (README, "Stand-ins"): the proof of an approved payment
 * that PaymentActivity returns, as JSON {response:{id,state}, payment:{amount,currency_code,
 * short_description,intent}}.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {
	private final String json;

	PaymentConfirmation(String paymentId, PayPalPayment payment) {
		try {
			// Holds only the response and payment, with the state fixed at approved, whereas the
			// SDK's confirmation JSON also carries client details and a response_type.
			json = new JSONObject()
					.put("response", new JSONObject().put("id", paymentId).put("state", "approved"))
					.put("payment", new JSONObject().put("amount", payment.amount.toPlainString())
							.put("currency_code", payment.currencyCode)
							.put("short_description", payment.shortDescription)
							.put("intent", payment.paymentIntent))
					.toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private PaymentConfirmation(Parcel in) {
		json = in.readString();
	}

	public JSONObject toJSONObject() {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json);
	}

	public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
		@Override
		public PaymentConfirmation createFromParcel(Parcel in) {
			return new PaymentConfirmation(in);
		}

		@Override
		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
