package cellinfo;

import android.telephony.CellLocation;

import com.aldador.sdkv.SDKVer5;

/** Reads a CDMA cell location's fields: base station id, network id, system id. */
public class CellLocationParser extends SDKVer5 {
	public int[] parse(CellLocation location) {
		return GetCdmaCellLocationInfo(location);
	}
}
