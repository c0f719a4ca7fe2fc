package com.renmevex.client.user;

import java.util.List;

/**
 * The reply of an order query: the orders month by month, or the flat order list.
 */
public class ResponseQueryOrderInfoEntity {
	private int status;
	private int errCode;
	private String errMess;
	private List<MonthOrderEntity> monthlyOrderList;
	private List<OrderInfoEntity> orderList;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public String getErrMess() {
		return errMess;
	}

	public void setErrMess(String errMess) {
		this.errMess = errMess;
	}

	public List<MonthOrderEntity> getMonthlyOrderList() {
		return monthlyOrderList;
	}

	public void setMonthlyOrderList(List<MonthOrderEntity> monthlyOrderList) {
		this.monthlyOrderList = monthlyOrderList;
	}

	public void setOrderList(List<OrderInfoEntity> orderList) {
		this.orderList = orderList;
	}
}
