package com.aldador.aldadorMap;

/**
 * Plain holder of an int id, two byte-array fields and three int fields, with no methods.
 */
class VcCgBuyMkList{
    int idMk;
    byte[] strMk;
    byte[] strName;
    int iDate;
    int iSthYear;
    int iSthNo;
}
