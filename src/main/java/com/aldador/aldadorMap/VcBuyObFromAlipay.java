package com.aldador.aldadorMap;

import java.io.Serializable;

/** An order for buying Ob coins through Alipay. */
public class VcBuyObFromAlipay implements Serializable {
	public int idOrder;
	public int iOb;
	public int iBuyYuan;
	public int iBuyTime;
	public int idBuyForUser;
}
