package com.aldador.sdkv;

import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;

/** Cell location calls that need the CDMA API. */
public class SDKVer5 {
	/** A CDMA cell's base station id, network id and system id, or null for another kind of cell. */
	public int[] GetCdmaCellLocationInfo(CellLocation location) {
		if (!(location instanceof CdmaCellLocation))
			return null;
		CdmaCellLocation cdma = (CdmaCellLocation) location;
		return new int[] { cdma.getBaseStationId(), cdma.getNetworkId(), cdma.getSystemId() };
	}
}
