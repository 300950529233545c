/*
 * Drives two screens through Robolectric as a user would, typing values and pressing the title-bar
 * button, then reads what each hands back; a third test checks LocUtil's distances near the
 * equator.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.qx.wz.common.util.LocUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Values read under another name and plain slips in first-commit lines. */
@RunWith(RobolectricTestRunner.class)
public class ValueSlipsTest {

	@Test
	public void relatePtManageTakesThePointTyped() {
		RelatePtManageActivity a = open(RelatePtManageActivity.class,
				bundle("llOvRelatePt", new long[] {0}, "nnOvPtNum", new int[] {0}));
		click(a, R.id.btn_titleRight);
		Intent started = next(a);
		RelatePtSetActivity set = openStarted(RelatePtSetActivity.class, started);
		set.nameEdit.setText("Gate");
		set.latitudeEdit.setText("30.5");
		set.longitudeEdit.setText("114.25");
		set.cadXEdit.setText("100");
		set.cadYEdit.setText("200");
		click(set.saveButton);
		if (!set.isFinishing()) ok();
		// Robolectric does not deliver a started screen's result to its caller, so the set
		// screen's code and intent are passed back by hand before the manage screen is checked.
		shadowOf(a).receiveResult(started, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		// Lets work posted while handling the result run before the asserts.
		ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertNotNull(shadowOf(a).getResultIntent().getLongArrayExtra("llOvRelatePt"));
	}

	@Test
	public void merCusOptKeepsAMeridianTypedBeforeTheAxis() {
		Bundle b = new Bundle();
		b.putInt("iIntData", 4);
		b.putBoolean("bIgnorWsg", true);
		b.putBoolean("bShowType", true);
		MerCusOptActivity a = open(MerCusOptActivity.class, b);
		ListView list = a.findViewById(R.id.listView_l);
		clickRow(list, rowTitled(list, "中央经线"));
		// The meridian goes in before the axis and flattening, so the assert below shows that
		// later edits leave it as typed.
		type("117");
		clickRow(list, rowTitled(list, "椭球体长半轴"));
		type("6378245");
		clickRow(list, rowTitled(list, "椭球体扁率"));
		type("298.3");
		click(a, R.id.btn_titleRight);
		VcMercatorArgv argv = (VcMercatorArgv) result(a).getSerializable("oMerArgv");
		assertEquals(117, argv.fMeridian, 1e-9);
		assertEquals(6378245, argv.fLongHalfAxis, 1e-6);
	}

	@Test
	public void locUtilMeasuresAtAndAcrossTheEquator() {
		// Expected values follow 111319.5 m per degree: one degree here, twenty across the equator
		// on the next line, and ten on the last.
		assertEquals(111319.5, LocUtil.lantitudeLongitudeDist(0, 0, 1, 0), 1);
		assertEquals(2226389.8, LocUtil.lantitudeLongitudeDist(0, -10, 0, 10), 1);
		assertEquals(1113194.9, LocUtil.lantitudeLongitudeDist(5, -20, 5, -30), 1);
	}
}
