/*
 * One entry of WeatherForecast's day array, holding raw, undecoded byte fields.
 */
package com.aldador.aldadorMap;

class WeathForecastOneday	/* 未来一天 */
{
    byte[]	strS1;
    byte[]	strT1;
    byte[]	strS2;
    byte[]	strT2;
    byte[]	strD1;
    byte[]	strP1;
    byte[]	strD2;
    byte[]	strP2;
}
