package com.renmevex.client.user;

import java.util.List;

/**
 * The orders of one month, with their total price in fen.
 */
public class MonthOrderEntity {
	private String orderMonth;
	private int totalPrice;
	private List<OrderInfoEntity> orderList;

	public String getOrderMonth() {
		return orderMonth;
	}

	public void setOrderMonth(String orderMonth) {
		this.orderMonth = orderMonth;
	}

	public int getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(int totalPrice) {
		this.totalPrice = totalPrice;
	}

	public List<OrderInfoEntity> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<OrderInfoEntity> orderList) {
		this.orderList = orderList;
	}
}
