/*
 * Holds a suggested city's name, postal code and area code as raw bytes.
 */
package com.aldador.aldadorMap;

class WeatherCitySuggest	/* 地区智能 */
{
	byte[]	strCityName;
	byte[]	strPostCode;
	byte[]	strAreaCode;
}
