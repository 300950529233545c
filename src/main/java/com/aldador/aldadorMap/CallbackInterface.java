package com.aldador.aldadorMap;

/** callback 功能记前缀 Cb
 * */
public class CallbackInterface {
}
