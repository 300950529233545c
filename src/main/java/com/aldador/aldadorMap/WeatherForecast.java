package com.aldador.aldadorMap;

/**
 * nDayNum is stored apart from ForeDate; nothing here ties it to the array length.
 */
class WeatherForecast	/* 天气预报 */
{
	byte[]	strCityName;						/* 城市名称 */
	int	nDayNum;								/* 总数 */
	WeathForecastOneday[]	ForeDate;			/* 天气信息 */
}
