/*
 * Holds one key and its display text as a pair.
 */
package com.aldador.aldadorLib;

class LangCfg //存储所使用的语言文字
{
	LangCfg(String key, String text)
	{
		this.key = key;
		this.text = text;
	}
	String key;
	String text;
}
