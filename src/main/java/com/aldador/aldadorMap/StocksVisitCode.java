/*
 * Plain holder for one int code and three byte-array fields.
 */
package com.aldador.aldadorMap;

class StocksVisitCode {
	int nStocksCode;
	byte [] strStocksName;
	byte [] strPageCode;
	byte [] strNameThermoElectric;
}
