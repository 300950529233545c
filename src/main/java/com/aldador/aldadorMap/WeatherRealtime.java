package com.aldador.aldadorMap;

/**
 * Each reading comes as paired fields 1 and 2, all kept as undecoded byte arrays.
 */
class WeatherRealtime	/* 实时天气 */
{
	byte[]	strCityName;						/* 城市名称 */
	byte[]	strStatu1;							/* 天气现象1 */
	byte[]	strStatu2;							/* 天气现象2 */
	byte[]	strTemperature1;					/* 温度1 */
	byte[]	strTemperature2;					/* 温度2 */
	byte[]	strDirection1;						/* 风向1 */
	byte[]	strDirection2;						/* 风向2 */
	byte[]	strPower1;							/* 风力1 */
	byte[]	strPower2;							/* 风力2 */
	byte[]	strTgd1;
	byte[]	strTgd2;
	byte[]	strSsd;
}
