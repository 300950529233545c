/*
 * Edits one transverse Mercator parameter set (VcMercatorArgv) passed in the launching intent and
 * shows it as a list of ListItem rows. The list is rebuilt whenever a choice changes. onCreate
 * reads the bundle and builds four persistent selector rows: coordinate type, conversion type,
 * fixed projection and mode. refreshCoordItems then narrows each selector's options from the one
 * before it, and rebuildItemList creates the value rows. Selector taps go to SingleCheckActivity,
 * and other taps open an input dialog whose text is written into mercatorArgv by row id.
 * mercatorArgv is the only mutable model: value rows re-read it in refreshValue, and collectArgv
 * copies the relevant fields out for saving or returning.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class MercatorCoordActivity extends BaseActivity2 implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnItemActionListener, SlipButton.OnSlipChangeListener {
	Button leftButton;
	Button rightButton;
	TextView titleText;
	ListView listView;
	/**
	 * Rows currently shown, shared with the adapter; rebuildItemList clears and refills it, so row
	 * positions used by onItemClick and selector results depend on the order built there.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;

	/**
	 * The four selector rows live across rebuilds, with ids 1, 2, 4 and 3 in the order declared;
	 * onActivityResult treats request codes 1 to 4 as selections for them.
	 */
	ListItem coordTypeItem = null;
	ListItem convTypeItem = null;
	ListItem paramTypeItem = null;
	ListItem convModeItem = null;

	/**
	 * Working model edited in place by every handler; loading a saved scheme replaces the whole
	 * object.
	 */
	VcMercatorArgv mercatorArgv = null;
	/**
	 * Read from "bAdd"; when set, the title save button is hidden and a successful named save
	 * finishes the screen with bAdd true.
	 */
	boolean isAddMode = false;
	
	/**
	 * Unit in which mercatorArgv.fDt is held while editing; it starts false, so onCreate converts
	 * the incoming rotation with ToDeg, and collectArgv converts it back with ToRad.
	 */
	boolean useRadian;

	/**
	 * The argv is collected before the name dialog opens, so edits made after the save button was
	 * pressed are not included; a duplicate name only shows an alert.
	 */
	private void saveProjection(VcMercatorArgv argv, String name) {
		if (BitmapUtil.nameExists(name)) {
			oFun.showAlert(this, null, StringRes.get("已存在同名的墨卡托投影坐标方案"));
			return;
		}
		
		JNIOMapSrv.DbCfgAddMerArgvExt(name, argv);
		
		if (isAddMode) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("bAdd", true);
			ViewUtil.finishWithResult(this, bundle);
		}
	}

	/**
	 * Empty input leaves the field unchanged. Plain numbers go through batof, angle fields 11, 12
	 * and 28 are parsed with DecodeMixFmtLl, and the band code uses atoi. The ids match the row
	 * ids assigned in rebuildItemList.
	 */
	private void applyFieldValue(int fieldId, ListItem item, String text) {
		if (text.isEmpty()) {
			return;
		}
		double value = JNIOCommon.batof(StringUtil.toNumberText(text));
		if (fieldId == 10) {
			mercatorArgv.fPrjScale = value;
		} else if (fieldId == 11) {
			mercatorArgv.fMeridian = JNIOCommon.DecodeMixFmtLl(text);
		} else if (fieldId == 12) {
			mercatorArgv.fLatBaseline = JNIOCommon.DecodeMixFmtLl(text);
		} else if (fieldId == 13) {
			mercatorArgv.fEastOffset = value;
		} else if (fieldId == 14) {
			mercatorArgv.fNorthOffset = value;
		} else if (fieldId == 21) {
			mercatorArgv.fDx = value;
		} else if (fieldId == 22) {
			mercatorArgv.fDy = value;
		} else if (fieldId == 23) {
			mercatorArgv.fDz = value;
		} else if (fieldId == 24) {
			mercatorArgv.fRx = value;
		} else if (fieldId == 25) {
			mercatorArgv.fRy = value;
		} else if (fieldId == 26) {
			mercatorArgv.fRz = value;
		} else if (fieldId == 27) {
			mercatorArgv.fKk = value;
		} else if (fieldId == 32) {
			mercatorArgv.fOffsetX = value;
		} else if (fieldId == 33) {
			mercatorArgv.fOffsetY = value;
		} else if (fieldId == 34) {
			mercatorArgv.fOffsetZ = value;
		} else if (fieldId == 28) {
			mercatorArgv.fDt = JNIOCommon.DecodeMixFmtLl(text);
		} else if (fieldId == 29) {
			mercatorArgv.fDk = value;
		} else if (fieldId == 30) {
			mercatorArgv.iBandCode = JNIOCommon.atoi(text);
		} else if (fieldId == 35) {
			mercatorArgv.fElev = value;
		}
		// An id with no matching field still refreshes the row, which then shows the unchanged
		// model value.
		item.refreshValue();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads the selector rows rather than the model, so selections must be set before calling. It
	 * acts only when a fixed projection is chosen for a coordinate type that supports one and
	 * FillPrj succeeds.
	 */
	void syncFixedProjection() {
		int coordType = coordTypeItem.getSelectedValue();
		int convType = convTypeItem.getSelectedValue();
		int fixedProj = paramTypeItem.getSelectedValue();
		if (convType != JniConstants.CONV_TYPE_FIXED_PROJ) {
			return;
		}
		if (!JNIODef.IS_FIXED_TMER_COORD_TYPE(coordType)) {
			return;
		}
		VcShpPrj prj = new VcShpPrj();
		if (!JNIOCommon.FillPrj(fixedProj, prj)) {
			return;
		}
		// These five values feed the rows that rebuildItemList disables in fixed mode, so the user
		// sees the catalog values there.
		mercatorArgv.fPrjScale = prj.dScale_Factor;
		mercatorArgv.fLatBaseline = prj.dLatitude_Of_Origin;
		mercatorArgv.fEastOffset = prj.dFalse_Easting;
		mercatorArgv.fNorthOffset = prj.dFalse_Northing;
		mercatorArgv.fMeridian = prj.dCentral_Meridian;
	}

	// 配置页面数据将要显示时初始化数据，初始化成功返回true
	boolean initBundleData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			LogUtil.error(this, "InitBundleData bundle == null");
			this.finish();
			return false;
		}

		// Both an extras bundle and a deserializable "oMerArgv" are required; either failure
		// finishes the activity, and onCreate then stops before touching any views.
		mercatorArgv = StringUtil.getSerializable(bundle, "oMerArgv", VcMercatorArgv.class);
		isAddMode = bundle.getBoolean("bAdd", false);
		if (mercatorArgv == null) {
			LogUtil.error(this, "InitBundleData data == null");
			this.finish();
			return false;
		}

		return true;
	}

	void initTitles() {
		ViewUtil.setText(titleText, StringRes.get("横轴墨卡托投影坐标"));
		ViewUtil.setText(rightButton, StringRes.get("保存"));
	}

	/**
	 * With toggle true the flag flips and fDt is converted into the new unit; with false the value
	 * is only converted to the current unit, which is how freshly received radian values become
	 * degrees.
	 */
	void toggleAngleUnit(boolean toggle) {
		if (toggle) {
			useRadian = !useRadian;
		}
		if (useRadian) {
			mercatorArgv.fDt = JNIOCommon.ToRad(mercatorArgv.fDt);
		} else {
			mercatorArgv.fDt = JNIOCommon.ToDeg(mercatorArgv.fDt);
		}
	}

	/**
	 * Starts from InitMercatorArgv(false) defaults and copies only the fields the chosen
	 * coordinate and conversion type use. It returns null after showing a message when the
	 * combination or ellipsoid is invalid, and both save paths stop on null.
	 */
	public VcMercatorArgv collectArgv() {
		VcMercatorArgv argv = JNIOCommon.InitMercatorArgv(false);
		argv.iCoordType = coordTypeItem.getSelectedValue();
		argv.iConvType = convTypeItem.getSelectedValue();
		if (argv.iConvType == JniConstants.CONV_TYPE_FIXED_PROJ) {
			if (!JNIODef.IS_FIXED_TMER_COORD_TYPE(argv.iCoordType)) {
				oFun.showMessage(this, StringRes.get("未知错误"));
				return null;
			}
			argv.iFixedProj = paramTypeItem.getSelectedValue();
		}

		// Free parameters are copied only when iFixedProj is zero; a fixed projection carries just
		// the type, the catalog index and the offsets.
		if (argv.iFixedProj == 0) {
			// A user-defined ellipsoid needs positive semi-major axis and inverse flattening, so
			// zeros left unset are rejected here.
			if (argv.iCoordType == JniConstants.TMER_CT_USER_DEFINE) {
				if (mercatorArgv.fLongHalfAxis <= 0.0) {
					oFun.showMessage(this, StringRes.get("长半轴必须大于0"));
					return null;
				}
				if (mercatorArgv.fOblatenessInverse <= 0.0) {
					oFun.showMessage(this, StringRes.get("扁率倒数必须大于0"));
					return null;
				}
				argv.fLongHalfAxis = mercatorArgv.fLongHalfAxis;
				argv.fOblatenessInverse = mercatorArgv.fOblatenessInverse;
				argv.fElev = mercatorArgv.fElev;
			}

			if (JNIODef.IS_CONV_MODE_PARAM_TYPE(argv.iConvType)) {
				argv.iConvMode = mercatorArgv.iConvMode;
			}

			argv.fMeridian = mercatorArgv.fMeridian;
			// Branch trace: band code copies only iBandCode. Simple parameters copy DX, DY,
			// rotation and scale. The seven-parameter, round-grid and three-parameter types add
			// DZ. Seven-parameter and round-grid also add rotations and ppm, and round-grid adds
			// the projection constants.
			if (argv.iConvType == JniConstants.CONV_TYPE_BAND_CODE) {
				argv.iBandCode = mercatorArgv.iBandCode;
			} else {
				argv.fDx = mercatorArgv.fDx;
				argv.fDy = mercatorArgv.fDy;
				if (argv.iConvType == JniConstants.CONV_TYPE_SIMP_PARAM) {
					argv.fDt = mercatorArgv.fDt;
					argv.fDk = mercatorArgv.fDk;
					// The returned rotation is always in radians; a 90 held in degrees goes out as
					// ToRad(90).
					if (!useRadian) {
						argv.fDt = JNIOCommon.ToRad(argv.fDt);
					}
				} else {
					argv.fDz = mercatorArgv.fDz;
					if (argv.iConvType == JniConstants.CONV_TYPE_SEVEN_PARAM
							|| argv.iConvType == JniConstants.CONV_TYPE_ROUND_GRID) {
						argv.fRx = mercatorArgv.fRx;
						argv.fRy = mercatorArgv.fRy;
						argv.fRz = mercatorArgv.fRz;
						argv.fKk = mercatorArgv.fKk;
					}
					if (argv.iConvType == JniConstants.CONV_TYPE_ROUND_GRID) {
						argv.fPrjScale = mercatorArgv.fPrjScale;
						argv.fLatBaseline = mercatorArgv.fLatBaseline;
						argv.fEastOffset = mercatorArgv.fEastOffset;
						argv.fNorthOffset = mercatorArgv.fNorthOffset;
					}
				}
			}
		}
		// Assigns and tests in one step: the offset flag is always copied, and the offset values
		// and elevation only when it is true.
		if (argv.bUseOffset = mercatorArgv.bUseOffset) {
			argv.fOffsetX = mercatorArgv.fOffsetX;
			argv.fOffsetY = mercatorArgv.fOffsetY;
			argv.fOffsetZ = mercatorArgv.fOffsetZ;
			argv.fElev = mercatorArgv.fElev;
		}

		return argv;
	}

	/**
	 * Mode options are rebuilt first; refreshFixedProjItem ends by syncing the fixed projection
	 * constants into the model.
	 */
	void refreshDependentItems() {
		refreshConvModeItem();
		refreshFixedProjItem();
	}

	/**
	 * Only conversion types that use a mode get new options. DST_SRC and OVTARGET are always
	 * offered, and SRC_DST only for seven-parameter conversion on a non-user-defined ellipsoid.
	 */
	void refreshConvModeItem() {
		int convType = convTypeItem.getSelectedValue();
		int coordType = coordTypeItem.getSelectedValue();
		OptionList options;
		if (JNIODef.IS_CONV_MODE_PARAM_TYPE(convType)) {
			options = new OptionList();
			options.add(
					JNIOMultiLang.GetMerModeTxt(JniConstants.TMER_MODE_DST_SRC),
					JniConstants.TMER_MODE_DST_SRC);
			if (convType == JniConstants.CONV_TYPE_SEVEN_PARAM
					&& coordType != JniConstants.TMER_CT_USER_DEFINE) {
				options.add(JNIOMultiLang.GetMerModeTxt(JniConstants.TMER_MODE_SRC_DST), JniConstants.TMER_MODE_SRC_DST);
			}
			options.add(JNIOMultiLang.GetMerModeTxt(JniConstants.TMER_MODE_OVTARGET), JniConstants.TMER_MODE_OVTARGET);
			convModeItem.setOptions(options);

			convModeItem.selectByValue(mercatorArgv.iConvMode, 0);
			convModeItem.refreshValue();
		}
	}

	void refreshCoordItems() {
		OptionList options = new OptionList();
		// The coordinate type is selected first because the conversion options below depend on it.
		coordTypeItem.selectByValue(mercatorArgv.iCoordType, 0);
		int coordType = coordTypeItem.getSelectedValue();
		if (coordType == JniConstants.TMER_CT_USER_DEFINE) {
			// A user-defined ellipsoid with both values still zero is seeded with the WGS84
			// constants, so validation in collectArgv passes unless the user clears them.
			if (mercatorArgv.fLongHalfAxis == 0.0
					&& mercatorArgv.fOblatenessInverse == 0.0) {
				mercatorArgv.fLongHalfAxis = JNIODef.TMER_WGS84_LONG_HALF_AXIS;
				mercatorArgv.fOblatenessInverse = JNIODef.TMER_WGS84_OBLATENESS_INV;
			}
		}

		// UTM WGS84 gets no parameter conversions, only whatever the fixed and band code
		// predicates add; rebuildItemList also hides the conversion row for it.
		if (coordType != JniConstants.TMER_CT_UTM_WGS84) {
			options.add(JNIOMultiLang.GetMerConvTypeTxt(JniConstants.CONV_TYPE_SEVEN_PARAM),
					JniConstants.CONV_TYPE_SEVEN_PARAM);
			options.add(JNIOMultiLang.GetMerConvTypeTxt(JniConstants.CONV_TYPE_ADD_SEVEN_PARAM),
					JniConstants.CONV_TYPE_ADD_SEVEN_PARAM);
			options.add(JNIOMultiLang.GetMerConvTypeTxt(JniConstants.CONV_TYPE_SIMP_PARAM),
					JniConstants.CONV_TYPE_SIMP_PARAM);
			options.add(JNIOMultiLang.GetMerConvTypeTxt(JniConstants.CONV_TYPE_ROUND_GRID),
					JniConstants.CONV_TYPE_ROUND_GRID);
		}
		if (JNIODef.IS_FIXED_TMER_COORD_TYPE(coordType)) {
			options.add(JNIOMultiLang.GetMerConvTypeTxt(JniConstants.CONV_TYPE_FIXED_PROJ),
					JniConstants.CONV_TYPE_FIXED_PROJ);
		}
		if (JNIODef.IS_COMMON_TMER_COORD_TYPE(coordType)) {
			options.add(JNIOMultiLang.GetMerConvTypeTxt(JniConstants.CONV_TYPE_BAND_CODE),
					JniConstants.CONV_TYPE_BAND_CODE);
		}
		convTypeItem.setOptions(options);

		coordTypeItem.selectByValue(mercatorArgv.iCoordType, 0);
		// Reselects from the model after setOptions has replaced the list, then cascades to mode
		// and fixed projection.
		convTypeItem.selectByValue(mercatorArgv.iConvType, 0);
		convTypeItem.refreshValue();
		refreshDependentItems();
	}

	void refreshFixedProjItem() {
		OptionList options = new OptionList();
		int coordType = coordTypeItem.getSelectedValue();
		boolean isFixedProj = convTypeItem.getSelectedValue() == JniConstants.CONV_TYPE_FIXED_PROJ;
		if (isFixedProj) {
			// The empty default range, 0 to -1, skips the loop for coordinate types without a
			// catalog, leaving no options.
			int iPrjFirst = 0;
			int iPrjLast = -1;
			if (coordType == JniConstants.TMER_CT_BEIJING_1954) {
				iPrjFirst = JNIODef.eBeijing_1954_BEGIN;
				iPrjLast = JNIODef.eBeijing_1954_END;
			} else if (coordType == JniConstants.TMER_CT_XIAN_1980) {
				iPrjFirst = JNIODef.eXian_1980_BEGIN;
				iPrjLast = JNIODef.eXian_1980_END;
			} else if (coordType == JniConstants.TMER_CT_UTM_WGS84) {
				iPrjFirst = JNIODef.eWGS_1984_UTM_BEGIN;
				iPrjLast = JNIODef.eWGS_1984_UTM_END;
			} else if (coordType == JniConstants.TMER_CT_CGCS2000) {
				iPrjFirst = JNIODef.eCGCS2000_BEGIN;
				iPrjLast = JNIODef.eCGCS2000_END;
			}
			for (int i = iPrjFirst; i <= iPrjLast; i++) {
				VcShpPrj prj = new VcShpPrj();
				// Entries that FillPrj cannot fill are skipped, so option values are catalog
				// indices rather than list positions.
				if (JNIOCommon.FillPrj(i, prj)) {
					options.add(StringUtil.decodeText(prj.strPrjName), i);
				}
			}

			paramTypeItem.setOptions(options);
			paramTypeItem.selectByValue(mercatorArgv.iFixedProj, 0);
			paramTypeItem.refreshValue();
		}
		
		syncFixedProjection();
	}
	
	public void rebuildItemList() {
		items.clear();
		coordTypeItem.refreshValue();
		items.add(coordTypeItem);

		int coordType = coordTypeItem.getSelectedValue();
		// Flag 0x8000 marks a row as tappable for editing in onItemClick. Bit 0x20 is set only on
		// rows that also carry a button and actionListener: here the ellipsoid editor (id 1),
		// later the unit switch (32800 = 0x8020).
		coordTypeItem.flags = 32768;
		if (coordType == JniConstants.TMER_CT_USER_DEFINE) {
			coordTypeItem.flags |= 0x20;
		}

		int convType = convTypeItem.getSelectedValue();
		boolean bShowCoordType = coordType != JniConstants.TMER_CT_UTM_WGS84;
		boolean isFixedProj = convType == JniConstants.CONV_TYPE_FIXED_PROJ;
		if (bShowCoordType) {
			convTypeItem.refreshValue();
			items.add(convTypeItem);
		}
		// The fixed projection selector is shown only in fixed mode, so its options are built only
		// then.
		if (isFixedProj) {
			paramTypeItem.refreshValue();
			items.add(paramTypeItem);
		}

		if (JNIODef.IS_CONV_MODE_PARAM_TYPE(convType)) {
			convModeItem.refreshValue();
			items.add(convModeItem);
		}

		// Projection scale, latitude baseline and east/north offsets appear for round-grid and
		// fixed projection, but are editable only for round-grid.
		boolean bEnable = convType == JniConstants.CONV_TYPE_ROUND_GRID
				|| isFixedProj;
		if (bEnable) {
			ListItem item;
			item = new ListItem(StringRes.get("投影比例尺"), 10) {
				@Override
				public void refreshValue() {
					value = JNIOCommon
							.FormatFloatTextD(mercatorArgv.fPrjScale);
				}
			};
			item.flags = 32768;
			item.enabled = !isFixedProj;
			item.refreshValue();
			items.add(item);
		}

		// The central meridian row is always present, and is read-only in fixed mode because
		// syncFixedProjection supplies it.
		ListItem meridianItem = new ListItem(StringRes.format("%s[°]", StringRes.get("中央经线")), 11) {
			@Override
			public void refreshValue() {
				value = JNIOCommon
						.FormatFloatTextD(mercatorArgv.fMeridian);
			}
		};
		meridianItem.flags = 32768;
		meridianItem.enabled = !isFixedProj;
		meridianItem.refreshValue();
		items.add(meridianItem);

		if (bEnable) {
			ListItem item;
			item = new ListItem(StringRes.format("%s[°]", StringRes.get("纬度基线")), 12) {
				@Override
				public void refreshValue() {
					value = JNIOCommon
							.FormatFloatTextD(mercatorArgv.fLatBaseline);
				}
			};
			item.flags = 32768;
			item.enabled = !isFixedProj;
			item.refreshValue();
			items.add(item);
			item = new ListItem(StringRes.format("%s[%s]", StringRes.get("东偏移"), StringRes.get("米")), 13) {
				@Override
				public void refreshValue() {
					value = JNIOCommon
							.FormatFloatTextD(mercatorArgv.fEastOffset);
				}
			};
			item.flags = 32768;
			item.enabled = !isFixedProj;
			item.refreshValue();
			items.add(item);
			item = new ListItem(StringRes.format("%s[%s]", StringRes.get("北偏移"), StringRes.get("米")), 14) {
				@Override
				public void refreshValue() {
					value = JNIOCommon
							.FormatFloatTextD(mercatorArgv.fNorthOffset);
				}
			};
			item.flags = 32768;
			item.enabled = !isFixedProj;
			item.refreshValue();
			items.add(item);
		}

		if (convType != JniConstants.CONV_TYPE_FIXED_PROJ
				&& convType != JniConstants.CONV_TYPE_BAND_CODE) {
			ListItem item = new ListItem(StringRes.format("DX[%s]", StringRes.get("米")), 21) {
				@Override
				public void refreshValue() {
					value = JNIOCommon.FormatFloatTextD(mercatorArgv.fDx);
				}
			};
			item.flags = 32768;
			item.refreshValue();
			items.add(item);

			item = new ListItem(StringRes.format("DY[%s]", StringRes.get("米")), 22) {
				@Override
				public void refreshValue() {
					value = JNIOCommon.FormatFloatTextD(mercatorArgv.fDy);
				}
			};
			item.flags = 32768;
			item.refreshValue();
			items.add(item);
		}

		if (convType == JniConstants.CONV_TYPE_SIMP_PARAM) {
			// The label shows the unit fDt is currently held in, so toggling requires a rebuild to
			// relabel it.
			String strUnit = StringRes.get(useRadian ? "弧度" : "角度");
			ListItem item = new ListItem(StringRes.format("%s[%s]", StringRes.get("旋转"),
					strUnit), 28) {
				@Override
				public void refreshValue() {
					value = JNIOCommon.FormatFloatTextD(mercatorArgv.fDt);
				}
			};
			item.flags = 32800;
			item.refreshValue();
			item.buttonText = StringRes.get("切换");
			item.actionListener = this;
			items.add(item);

			item = new ListItem(StringRes.get("缩放比例"), 29) {
				@Override
				public void refreshValue() {
					value = JNIOCommon.FormatFloatTextD(mercatorArgv.fDk);
				}
			};
			item.flags = 32768;
			item.refreshValue();
			items.add(item);
		}

		if (convType == JniConstants.CONV_TYPE_SEVEN_PARAM
				|| convType == JniConstants.CONV_TYPE_ADD_SEVEN_PARAM
				|| convType == JniConstants.CONV_TYPE_ROUND_GRID) {
			ListItem item = new ListItem(StringRes.format("DZ[%s]", StringRes.get("米")), 23) {
				@Override
				public void refreshValue() {
					value = JNIOCommon.FormatFloatTextD(mercatorArgv.fDz);
				}
			};
			item.flags = 32768;
			item.refreshValue();
			items.add(item);
		}

		if (convType == JniConstants.CONV_TYPE_SEVEN_PARAM
				|| convType == JniConstants.CONV_TYPE_ROUND_GRID) {
			ListItem item = new ListItem(StringRes.format("RX[%s]", StringRes.choose("Second", "秒")), 24) {
				@Override
				public void refreshValue() {
					value = JNIOCommon.FormatFloatTextD(mercatorArgv.fRx);
				}
			};
			item.flags = 32768;
			item.refreshValue();
			items.add(item);

			item = new ListItem(StringRes.format("RY[%s]", StringRes.choose("Second", "秒")), 25) {
				@Override
				public void refreshValue() {
					value = JNIOCommon.FormatFloatTextD(mercatorArgv.fRy);
				}
			};
			item.flags = 32768;
			item.refreshValue();
			items.add(item);

			item = new ListItem(StringRes.format("RZ[%s]", StringRes.choose("Second", "秒")), 26) {
				@Override
				public void refreshValue() {
					value = JNIOCommon.FormatFloatTextD(mercatorArgv.fRz);
				}
			};
			item.flags = 32768;
			item.refreshValue();
			items.add(item);

			item = new ListItem("m[ppm]", 27) {
				@Override
				public void refreshValue() {
					value = JNIOCommon.FormatFloatTextD(mercatorArgv.fKk);
				}
			};
			item.flags = 32768;
			item.refreshValue();
			items.add(item);
		}

		if (convType == JniConstants.CONV_TYPE_BAND_CODE) {
			ListItem item = new ListItem(StringRes.get("带区号"), 30) {
				@Override
				public void refreshValue() {
					value = StringRes.format("%d", mercatorArgv.iBandCode);
				}
			};
			item.flags = 32768;
			item.refreshValue();
			items.add(item);
		}

		// Flags 2 makes this a switch row; onItemClick and onSwitchChanged toggle bUseOffset, and
		// a rebuild shows or hides the offset rows below.
		ListItem bUseOffsetItem = new ListItem(StringRes.get("使用校正参数"),
				31);
		bUseOffsetItem.flags = 2;
		bUseOffsetItem.checked = mercatorArgv.bUseOffset;
		bUseOffsetItem.slipListener = this;
		items.add(bUseOffsetItem);
		if (mercatorArgv.bUseOffset) {
			ListItem offsetItem;
			offsetItem = new ListItem(StringRes.format("%sX[%s]", "△", StringRes.get("米")), 32) {
				@Override
				public void refreshValue() {
					value = JNIOCommon
							.FormatFloatTextD(mercatorArgv.fOffsetX);
				}
			};
			offsetItem.flags = 32768;
			offsetItem.refreshValue();
			items.add(offsetItem);

			offsetItem = new ListItem(StringRes.format("%sY[%s]", "△", StringRes.get("米")), 33) {
				@Override
				public void refreshValue() {
					value = JNIOCommon
							.FormatFloatTextD(mercatorArgv.fOffsetY);
				}
			};
			offsetItem.flags = 32768;
			offsetItem.refreshValue();
			items.add(offsetItem);

			offsetItem = new ListItem(StringRes.get("投影高度"), 35) {
				@Override
				public void refreshValue() {
					value = JNIOCommon.FormatFloatTextD(mercatorArgv.fElev);
				}
			};
			offsetItem.flags = 32768;
			offsetItem.refreshValue();
			items.add(offsetItem);
		}

		bEnable = convType == JniConstants.CONV_TYPE_SEVEN_PARAM
				|| convType == JniConstants.CONV_TYPE_ADD_SEVEN_PARAM
				|| convType == JniConstants.CONV_TYPE_BAND_CODE;
		// Calculation is offered for seven-parameter, three-parameter and band code conversions,
		// but never for a user-defined ellipsoid.
		bEnable = bEnable && coordType != JniConstants.TMER_CT_USER_DEFINE;
		if (bEnable) {
			String strTxt = StringRes.fillArgs(StringRes.get("计算%1"), JNIOMultiLang.GetMerConvTypeTxt(convType));
			ListItem calcItem = new ListItem(strTxt, 41);
			calcItem.buttonText = calcItem.title;
			calcItem.flags = 64;
			calcItem.actionListener = this;
			items.add(calcItem);
		}

		// Rows with flags 64 are button rows; their taps arrive in onRowAction by id, and
		// onItemClick ignores them.
		ListItem loadItem = new ListItem(StringRes.get("载入配置"), 42);
		loadItem.buttonText = loadItem.title;
		loadItem.flags = 64;
		loadItem.actionListener = this;
		items.add(loadItem);

		ListItem saveItem = new ListItem(StringRes.get("保存配置"), 43);
		saveItem.buttonText = saveItem.title;
		saveItem.flags = 64;
		saveItem.actionListener = this;
		items.add(saveItem);

		adapter.notifyDataSetChanged();
	}

	void editItemValue(ListItem item) {
		final int fieldId = item.id;
		final String currentValue = item.value;
		// The lambda captures the id and row so the typed text is applied to the same field even
		// though the dialog returns later.
		InputDialog.show(this, input -> applyFieldValue(fieldId, item, input), item.title,
				StringRes.format("%s:", StringRes.get("请输入")), currentValue, null, null, 0);
	}

	@Override
	public void onRowAction(ArrayAdapter<?> adapter, int position, View v,
			ListItem item, Object extra) {
		int id = item.id;
		Bundle bundle;
		// Calculation screens use request codes 101, 102 and 103, and onActivityResult merges each
		// result differently.
		if (id == 41) {
			final int iDstCoordType = coordTypeItem.getSelectedValue();
			final int convType = convTypeItem.getSelectedValue();
			if (convType == JniConstants.CONV_TYPE_SEVEN_PARAM) {
				bundle = new Bundle();
				bundle.putInt("iDstCoordType", iDstCoordType);
				ViewUtil.startForResult(this, CalcSevenParamActivity.class, 101, bundle);
			} else if (convType == JniConstants.CONV_TYPE_ADD_SEVEN_PARAM) {
				bundle = new Bundle();
				bundle.putInt("iParamType", 1);
				bundle.putInt("iDstCoordType", iDstCoordType);
				ViewUtil.startForResult(this, AddSevenParamActivity.class, 102, bundle);
			} else if (convType == JniConstants.CONV_TYPE_BAND_CODE)
				ViewUtil.startForResult(this, CalcSimpParamActivity.class, 103, null);
		} else if (id == 42) {
			bundle = new Bundle();
			bundle.putInt("iSltType", 1);
			bundle.putBoolean("bSltItem", true);
			// Asks the scheme manager for a single selection; the result arrives under request
			// code 42 as "oListMerExtSel".
			ViewUtil.startForResult(this, MerCoordMgrActivity.class, 42, bundle);
		} else if (id == 43) {
			final VcMercatorArgv argv = collectArgv();
			if (argv == null) {
				return;
			}
			InputDialog.show(this, input -> saveProjection(argv, input), item.title,
					StringRes.format("%s:", StringRes.get("请输入名称")), null, null, null, 0);
		} else if (id == 1) {
			// The stored semi-major axis includes the elevation, so it is removed before editing
			// and added back on return. Example: stored 6378237 with fElev 100 sends 6378137; a
			// return of 6378137 with elevation 200 stores 6378337.
			bundle = new Bundle();
			bundle.putDouble("fLongHalfAxis", mercatorArgv.fLongHalfAxis
					- mercatorArgv.fElev);
			bundle.putDouble("fOblatenessInv",
					mercatorArgv.fOblatenessInverse);
			bundle.putDouble("fElev", mercatorArgv.fElev);
			ViewUtil.startForResult(this, MerEllipsoidSetActivity.class, 104, bundle);
		} else if (id == 28) {
			// Converts the held rotation into the other unit, then rebuilds to relabel the row.
			toggleAngleUnit(true);
			rebuildItemList();
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that ViewUtil.handleResult claims (non-negative return) are not processed here;
		// a missing result bundle is ignored.
		if (ViewUtil.handleResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		Bundle bundle = ViewUtil.getResultExtras(resultCode, data);
		if (bundle == null) {
			return;
		}
		if (requestCode == 42) {
			VcMercatorArgvExt[] listSel = StringUtil.castArray(
					OvSerializableArray.gettSerializableArray(bundle, "oListMerExtSel"), VcMercatorArgvExt[].class);
			// Exactly one selected scheme is required. After replacing the model, the selectors
			// are recomputed before the rotation is converted for display.
			if (listSel != null && listSel.length == 1) {
				VcMercatorArgvExt oFinalSltItem = listSel[0];
				if (oFinalSltItem == null) {
					return;
				}
				mercatorArgv = oFinalSltItem.argv;
				refreshCoordItems();
				if (!useRadian) {
					toggleAngleUnit(false);
				}
				rebuildItemList();
			}
		} else if (requestCode == 104) {
			double fLongHalfAxis = bundle.getDouble("fLongHalfAxis");
			double fOblatenessInv = bundle.getDouble("fOblatenessInv");
			double fElev = bundle.getDouble("fElev");
			// Non-positive ellipsoid values are rejected without changing the model. Only a
			// changed elevation forces a rebuild, since the axis itself has no row.
			if (fLongHalfAxis <= 0.0 || fOblatenessInv <= 0.0) {
				return;
			}
			mercatorArgv.fLongHalfAxis = fLongHalfAxis + fElev;
			mercatorArgv.fOblatenessInverse = fOblatenessInv;
			if (mercatorArgv.fElev != fElev) {
				mercatorArgv.fElev = fElev;
				rebuildItemList();
			}
		} else if (requestCode == 102 || requestCode == 101 || requestCode == 103) {
			VcMercatorArgv argv;
			argv = StringUtil.getSerializable(bundle, "oMerArgv", VcMercatorArgv.class);
			if (argv == null) {
				oFun.showMessage(this, StringRes.get("未知错误"));
				return;
			}

			if (requestCode == 102) {
				// Three-parameter results are computed natively from the returned argv; a null
				// array means failure. Otherwise elements 0, 1 and 2 become DX, DY and DZ.
				double dArrayOut[] = JNIOMapSrv.ComputeThreeParameters(argv,
						argv.iCoordType, 
						argv.fMeridian);
				if (dArrayOut == null) {
					oFun.showMessage(this, StringRes.get("计算参数失败"));
					return;
				}
				mercatorArgv.fMeridian = argv.fMeridian;
				mercatorArgv.fDx = dArrayOut[0];
				mercatorArgv.fDy = dArrayOut[1];
				mercatorArgv.fDz = dArrayOut[2];
			} else if (requestCode == 101) {
				mercatorArgv.fMeridian = argv.fMeridian;
				mercatorArgv.fDx = argv.fDx;
				mercatorArgv.fDy = argv.fDy;
				mercatorArgv.fDz = argv.fDz;
				mercatorArgv.fRx = argv.fRx;
				mercatorArgv.fRy = argv.fRy;
				mercatorArgv.fRz = argv.fRz;
				mercatorArgv.fKk = argv.fKk;
			} else {
				// A band code result switches offsets on, taking the returned Y offset and forcing
				// the X offset to zero.
				mercatorArgv.iCoordType = argv.iCoordType;
				mercatorArgv.fMeridian = argv.fMeridian;
				mercatorArgv.iBandCode = argv.iBandCode;
				mercatorArgv.fOffsetY = argv.fOffsetY;
				mercatorArgv.bUseOffset = true;
				mercatorArgv.fOffsetX = 0.0;
			}
			rebuildItemList();
		} else {
			// Selector results carry the chosen option index and the row position that was tapped;
			// the position indexes the current items list.
			int id = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");

			ListItem item = items.get(iData);
			if (item == null) {
				return;
			}
			if (requestCode == 1 || requestCode == 2 || requestCode == 4
					|| requestCode == 3) {
				item.selectedIndex = id;
			} else {
				item.selectedIndex = id;
				item.refreshValue();
				adapter.notifyDataSetChanged();
				return;
			}
			// Each selector change is written to the model and cascades to the selectors after it
			// before the list is rebuilt.
			if (requestCode == 1) {
				mercatorArgv.iCoordType = item.getSelectedValue();
				refreshCoordItems();
			} else if (requestCode == 2) {
				mercatorArgv.iConvType = item.getSelectedValue();
				refreshDependentItems();
			} else if (requestCode == 3) {
				mercatorArgv.iConvMode = item.getSelectedValue();
			} else {
				mercatorArgv.iFixedProj = item.getSelectedValue();
				syncFixedProjection();
			}
			rebuildItemList();
		}
	}

	@Override
	public void onClick(View v) {
		// Cancel finishes without a result. Save returns the collected argv under "oMerArgv", but
		// only when validation passes.
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			VcMercatorArgv argv = collectArgv();
			if (argv == null) {
				return;
			}

			Bundle izBundle = new Bundle();
			izBundle.putSerializable("oMerArgv", argv);
			ViewUtil.finishWithResult(this, izBundle);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);
		if (!initBundleData()) {
			return;
		}

		titleText = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);
		initTitles();
		ViewUtil.setVisibility(rightButton, View.VISIBLE);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		// This call, not the one above, decides the final state: the save button is hidden in add
		// mode.
		ViewUtil.setVisibility(rightButton, isAddMode ? View.GONE : View.VISIBLE);

		listView.setOnItemClickListener(this);

		// The adapter must exist before refreshCoordItems and rebuildItemList, which both notify
		// it.
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);

		OptionList options = new OptionList();

		// Five coordinate types are offered; the conversion, mode and projection options are
		// derived from the one selected.
		options.add(
				JNIOCommon.GetMerCoordType(JniConstants.TMER_CT_BEIJING_1954,
						false, false), JniConstants.TMER_CT_BEIJING_1954);
		options.add(
				JNIOCommon.GetMerCoordType(JniConstants.TMER_CT_XIAN_1980,
						false, false), JniConstants.TMER_CT_XIAN_1980);
		options.add(
				JNIOCommon.GetMerCoordType(JniConstants.TMER_CT_CGCS2000, false, false),
				JniConstants.TMER_CT_CGCS2000);
		options.add(
				JNIOCommon.GetMerCoordType(JniConstants.TMER_CT_UTM_WGS84, false,
						false), JniConstants.TMER_CT_UTM_WGS84);
		options.add(
				JNIOCommon.GetMerCoordType(JniConstants.TMER_CT_USER_DEFINE,
						false, false), JniConstants.TMER_CT_USER_DEFINE);

		coordTypeItem = new ListItem(StringRes.get("坐标类型"), 1);
		coordTypeItem.flags = 32768;
		coordTypeItem.buttonText = StringRes.get("设置");
		coordTypeItem.actionListener = this;
		coordTypeItem.setOptions(options);
		coordTypeItem.selectByValue(mercatorArgv.iCoordType, 0);
		coordTypeItem.refreshValue();

		convTypeItem = new ListItem(StringRes.get("转换类型"), 2);
		convTypeItem.flags = 32768;
		paramTypeItem = new ListItem(StringRes.get("参数类型"), 4);
		paramTypeItem.flags = 32768;

		options.clear();

		// All three modes are seeded here; refreshConvModeItem later narrows them to the current
		// conversion type.
		options.add(
				JNIOMultiLang.GetMerModeTxt(JniConstants.TMER_MODE_DST_SRC),
				JniConstants.TMER_MODE_DST_SRC);
		options.add(
				JNIOMultiLang.GetMerModeTxt(JniConstants.TMER_MODE_SRC_DST),
				JniConstants.TMER_MODE_SRC_DST);
		options.add(
				JNIOMultiLang.GetMerModeTxt(JniConstants.TMER_MODE_OVTARGET),
				JniConstants.TMER_MODE_OVTARGET);

		convModeItem = new ListItem(StringRes.get("模式"), 3);
		convModeItem.flags = 32768;
		convModeItem.setOptions(options);
		convModeItem.selectByValue(mercatorArgv.iConvMode, 0);
		convModeItem.refreshValue();

		refreshCoordItems();

		refreshFixedProjItem();
		
		syncFixedProjection();
		
		// The incoming rotation is held in radians and is converted to degrees, because useRadian
		// is still false at this point.
		if (!useRadian)
			toggleAngleUnit(false);
		rebuildItemList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if (adapterView != listView) {
			return;
		}
		ListItem item = items.get(position);
		if (item == null) {
			return;
		}
		// A tap anywhere on a switch row flips it through the same listener the switch itself
		// uses.
		if (item.flags == 2) {
			item.slipListener.onSwitchChanged(item.slipView, !item.checked);
		}

		int itemId = item.id;
		if (itemId == 31 || itemId == 41 || itemId == 42 || itemId == 43) {

		} else {
			// Rows without the 0x8000 bit ignore taps. Selector rows open the option picker, and
			// value rows open the input dialog.
			if ((item.flags & 0x8000) == 0) {
				return;
			}
			if (itemId == 2 || itemId == 1 || itemId == 3 || itemId == 4) {
				SingleCheckActivity.startFromItem(this, position, item);
			} else {
				editItemValue(item);
			}
		}
	}

	@Override
	public void onSwitchChanged(View v, boolean isChecked) {
		ListItem item = ListItem.fromView(v);
		if (item == null) {
			return;
		}
		// Only the offset switch is handled; the rebuild adds or removes the offset rows.
		if (item.id == 31) {
			mercatorArgv.bUseOffset = isChecked;
			rebuildItemList();
		}
	}

}
