/*
 * Holds the order fields AlipayActivity reads to submit a payment.
 */
package com.aldador.aldadorMap;

class BuyObFromAlipay
{
	long idOrder;
	long idBuyForUser;
	int iOb;
	int iBuyYuan;
	int iOrderType;
	int iCreateTime;
	int iBuyTime;
	int iStatus;
	long idAlipay;
};
