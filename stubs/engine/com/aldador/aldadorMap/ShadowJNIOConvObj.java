// Part of the engine's stand-in (not the engine): the value objects JNIOConvObj reads out of the
// engine's lists, kept in EngineStore.
package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of JNIOConvObj for the engine's stand-in. */
@Implements(JNIOConvObj.class)
public class ShadowJNIOConvObj {
	/** An entry of the user tree (folders and users) by its handle; entries link by lpChild and lpNext, 0 ends. */
	@Implementation protected static VcCompUserItemData MyGetCompUserItemData(long handle, int n) {
		return handle == 0 ? null : EngineStore.get("UserTree:" + handle);
	}
	/** Member i of a group; a group detail's member list handle (lpQmi) is the group's id. */
	@Implementation protected static VcQunMemberInfo MyGetQunMemberInfo(long lpQmi, int i) {
		VcQunMemberInfo[] members = EngineStore.get("QunMembers:" + lpQmi);
		return members != null && i >= 0 && i < members.length ? members[i] : null;
	}
	/** The first nMtp points of a point buffer; the stand-in keeps a buffer under "Points:" and its handle. */
	@Implementation protected static VcMapTrackPoint[] MyGetLatLngPointArray(long pMtp, int nMtp) {
		VcMapTrackPoint[] pts = EngineStore.get("Points:" + pMtp);
		return pts == null ? null : java.util.Arrays.copyOf(pts, Math.min(nMtp, pts.length));
	}

	// ---- images and their EXIF, by handle: android's Bitmap and ExifInterface do the work
	/** A new engine object's handle (1, 2, ...); value is kept under kind and the handle. */
	static long newHandle(String kind, Object value) {
		int h = EngineStore.getInt("Handles", 0) + 1;
		EngineStore.put("Handles", h);
		EngineStore.put(kind + h, value);
		return h;
	}
	@Implementation protected static long HImageNewObj() { return newHandle("HImage:", null); }
	@Implementation protected static void HImageDecodeExtByteArray(long imgHandle, byte[] imageData, int nValue, boolean bFlag) {
		EngineStore.put("HImage:" + imgHandle, imageData == null ? null : android.graphics.BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
	}
	/** The size of the decoded image, 0 x 0 when there is none. */
	@Implementation protected static VcSize HImageGetImageSize(long imgHandle) {
		android.graphics.Bitmap b = EngineStore.get("HImage:" + imgHandle);
		VcSize s = new VcSize();
		if (b != null) {
			s.cx = b.getWidth();
			s.cy = b.getHeight();
		}
		return s;
	}
	@Implementation protected static void HImageResampleH(long imgHandle, int cx, int cy) {
		android.graphics.Bitmap b = EngineStore.get("HImage:" + imgHandle);
		if (b != null && cx > 0 && cy > 0) EngineStore.put("HImage:" + imgHandle, android.graphics.Bitmap.createScaledBitmap(b, cx, cy, true));
	}
	/** The image as a JPEG (the photos are .jpg files). */
	@Implementation protected static byte[] HImageEncodeToByteArray(long imgHandle, int nValue) {
		android.graphics.Bitmap b = EngineStore.get("HImage:" + imgHandle);
		if (b == null) return null;
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static final String EXIF_TIME = "yyyy:MM:dd HH:mm:ss";
	@Implementation protected static long OExifNewObj() { return newHandle("OExif:", new VcOExifInfo()); }
	/** Reads the position and the capture time (local time) of the image's EXIF; none gives zeros. */
	@Implementation protected static void OExifLoadFromByteArray(long objId, byte[] inBuf) {
		VcOExifInfo info = new VcOExifInfo();
		try {
			android.media.ExifInterface e = new android.media.ExifInterface(new java.io.ByteArrayInputStream(inBuf));
			float[] ll = new float[2];
			if (e.getLatLong(ll)) {
				info.dLat = ll[0];
				info.dLng = ll[1];
			}
			String t = e.getAttribute(android.media.ExifInterface.TAG_DATETIME_ORIGINAL);
			if (t == null) t = e.getAttribute(android.media.ExifInterface.TAG_DATETIME);
			if (t != null) info.dwDateTime = (int) (new java.text.SimpleDateFormat(EXIF_TIME, java.util.Locale.US).parse(t).getTime() / 1000);
		} catch (java.io.IOException | java.text.ParseException | RuntimeException e) {
			// not an image with EXIF: no position, no time
		}
		EngineStore.put("OExif:" + objId, info);
	}
	@Implementation protected static VcOExifInfo OExifGetExifInfo(long objId) {
		return EngineStore.getOrEmpty("OExif:" + objId, VcOExifInfo.class);
	}
	@Implementation protected static void OExifEditGps(long objId, double lat, double lng, int nValue) {
		VcOExifInfo info = OExifGetExifInfo(objId);
		info.dLat = lat;
		info.dLng = lng;
		EngineStore.put("OExif:" + objId, info);
	}
	@Implementation protected static void OExifEditCaptureDate(long objId, int nValue) {
		VcOExifInfo info = OExifGetExifInfo(objId);
		info.dwDateTime = nValue;
		EngineStore.put("OExif:" + objId, info);
	}
	/** A degree value as EXIF writes it: degrees, minutes, seconds as rationals. */
	private static String dms(double d) {
		long ms = Math.round(Math.abs(d) * 3600 * 1000);
		return ms / 3600000 + "/1," + ms / 60000 % 60 + "/1," + ms % 60000 + "/1000";
	}
	/** The image logData with the object's position and capture time written into its EXIF; unchanged when it takes none. */
	@Implementation protected static byte[] OExifSaveToByteArray(long objId, byte[] logData) {
		VcOExifInfo info = OExifGetExifInfo(objId);
		try {
			java.io.File f = java.io.File.createTempFile("exif", ".jpg");
			try {
				java.nio.file.Files.write(f.toPath(), logData);
				android.media.ExifInterface e = new android.media.ExifInterface(f.getAbsolutePath());
				if (info.dLat != 0 || info.dLng != 0) {
					e.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE, dms(info.dLat));
					e.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE_REF, info.dLat < 0 ? "S" : "N");
					e.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE, dms(info.dLng));
					e.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE_REF, info.dLng < 0 ? "W" : "E");
				}
				if (info.dwDateTime != 0) {
					String t = new java.text.SimpleDateFormat(EXIF_TIME, java.util.Locale.US).format(new java.util.Date(info.dwDateTime * 1000L));
					e.setAttribute(android.media.ExifInterface.TAG_DATETIME_ORIGINAL, t);
					e.setAttribute(android.media.ExifInterface.TAG_DATETIME, t);
				}
				e.saveAttributes();
				return java.nio.file.Files.readAllBytes(f.toPath());
			} finally {
				f.delete();
			}
		} catch (java.io.IOException | RuntimeException e) {
			return logData;
		}
	}

	// ---- the Cresda sign-in: a session by handle ("CresdaMgr:" its user and password, "CresdaStep:" its step, "CresdaSession:" its session); the service knows the accounts a test gives it ("CresdaAccount:" and the user name hold the password)
	/** A new sign-in session's handle, with no user yet. */
	@Implementation protected static long CresdaMgrNewObj() { return newHandle("CresdaMgr:", new VcCresdaUser()); }
	/** Signs the user in: an account the service knows gets a session and step 1, any other step -1. */
	@Implementation protected static void CresdaMgrGetToken(long h, String user, String password, boolean bFlag) {
		VcCresdaUser u = new VcCresdaUser();
		u.strUser = user.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		u.strPwd = password.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		EngineStore.put("CresdaMgr:" + h, u);
		boolean known = password.equals(EngineStore.get("CresdaAccount:" + user));
		EngineStore.put("CresdaStep:" + h, known ? 1 : -1);
		EngineStore.put("CresdaSession:" + h, known ? java.util.UUID.randomUUID().toString() : null);
	}
	/** The sign-in's step: 0 before it, 1 signed in, -1 refused. */
	@Implementation protected static int CresdaMgrGetGeRunStep(long h) { return EngineStore.getInt("CresdaStep:" + h, 0); }
	/** The session the service gave the sign-in; "" until it gave one. */
	@Implementation protected static String CresdaMgrGetSession(long h) { String s = EngineStore.get("CresdaSession:" + h); return s != null ? s : ""; }
	/** Stops the sign-in: its step and session are gone. */
	@Implementation protected static void CresdaMgrStopCre(long h, boolean bFlag) {
		EngineStore.remove("CresdaStep:" + h);
		EngineStore.remove("CresdaSession:" + h);
	}
	/** Ends the session and drops its user. */
	@Implementation protected static void CresdaMgrFreeObj(long h) {
		CresdaMgrStopCre(h, true);
		EngineStore.remove("CresdaMgr:" + h);
	}

	// ---- the company cloud list's records in its block (JNIOmShare.MallocCpy's copy of the reply's, "Mem:" and its address: the records as the server delivered them)
	/** The size of a record's header in the block: a plain value (the stand-in reads a record back by its address). */
	@Implementation protected static int GetSizeOfOsCloudObjHdr() { return 128; }
	/** The first n records of the block at ptr, each with its address in lpThis: one after the other, a header and nRight rights of 16 bytes each. */
	static java.util.List<VcOsCloudObjHdr> osCloudObjs(long ptr, int n) {
		VcOsCloudObjHdr[] l = EngineStore.get("Mem:" + ptr);
		java.util.List<VcOsCloudObjHdr> out = new java.util.ArrayList<>();
		long a = ptr;
		for (int i = 0; l != null && i < l.length && i < n; i++) {
			l[i].lpThis = a;
			a += GetSizeOfOsCloudObjHdr() + l[i].nRight * 16L;
			out.add(l[i]);
		}
		return out;
	}
	/** The record at that address of a block (MallocCpy's addresses leave the low 32 bits for those inside it); null where none starts. */
	@Implementation protected static VcOsCloudObjHdr MyGetOsCloudObjHdr(long lpObj) {
		for (VcOsCloudObjHdr h : osCloudObjs(lpObj & ~0xffffffffL, Integer.MAX_VALUE)) if (h.lpThis == lpObj) return h;
		return null;
	}
	// ---- the track attribute setting a handle holds (ShadowJNIOCommon's "CfgObj:")
	/** The track attribute setting of the handle; null for another handle. */
	@Implementation protected static VcMapTrackAdvAttr GetMapTrackAdvAttrObj(long lpTmp) {
		Object o = EngineStore.get("CfgObj:" + lpTmp);
		return o instanceof VcMapTrackAdvAttr ? (VcMapTrackAdvAttr) o : null;
	}
	// ---- a new object item, into which a message's objects are taken out
	/** A new group item (ShadowJNIOMapSrv.newGroupItem): its handle. */
	@Implementation protected static long NewObjItem() { return ShadowJNIOMapSrv.newGroupItem(); }
}
