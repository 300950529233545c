/*
 * Holds one cell's four identifiers, each -1 until set. Two elements are equal only when all four
 * numbers match.
 */
package com.aldador.aldadorMap;

class CellIDElement {
    final int UNKNOWN_CID = -1;
    int mCid = UNKNOWN_CID;
    int mLac = UNKNOWN_CID;
    int mcc  = UNKNOWN_CID;
    int mnc  = UNKNOWN_CID;
    public boolean equals(Object o) {
        if (o instanceof CellIDElement) {
        	CellIDElement obj = (CellIDElement)o;
            return (obj.mCid == mCid && obj.mLac == mLac 
            		&& obj.mcc == mcc && obj.mnc == mnc);
        }
        return false;

    }

}
