package com.aldador.aldadorMap;

/**
 * Plain holder of four double fields, two sizes and two money amounts, with no methods.
 */
class VcCgBuyPrice{
	double dAreaSize;
	double dOrderMoney;
	double dPaySize;
	double dPayMoney;
}
