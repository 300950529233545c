/*
 * Field holder for a named quote with prices, change and turnover.
 */
package com.aldador.aldadorMap;

class MarketIndex {

	byte[] strStocksName;
	float fCurrentPrice;
	float fUpAndDownPrice;		
	float fUpAndDownPercent;		
	int nTurnoverNum;		
	int nTurnoverMoney;
}
