/*
 * Edits a VcMercatorArgv holding a longitude, latitude and height (fDx, fDy, fDz) and plane X, Y,
 * H values (fRx, fRy, fRz), then returns it to the caller. initArgs reads the parameter type and
 * destination coordinate type from the intent, and onCreate seeds argv from them and builds the
 * list. Each numeric row's refresh formats one argv field, and edits go through InputDialog into
 * applyValue. The switch row toggles iOffsetLl, and the linked-point row opens
 * RelatePtMgrActivity, whose result fills argv in one step. Confirm puts argv into the result
 * bundle.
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

public class AddSevenParamActivity extends BaseActivity2 implements
        View.OnClickListener, AdapterView.OnItemClickListener, OnItemActionListener,
        SlipButton.OnSlipChangeListener {
    TextView titleText;
    Button leftButton;
    Button rightButton;
    ListView listView;

    /**
     * Read from iParamType. Any non-zero value retitles the screen and seeds fMeridian with 117,
     * but only 1 adds the meridian row; for example, 2 sets the meridian without giving a row to
     * edit it.
     */
    int paramType = 0;
    int coordType = 0;
    /**
     * The single argument object shared by the row refresh methods, applyValue, the switch handler
     * and the linked-point result; it is what confirm returns.
     */
    VcMercatorArgv argv = new VcMercatorArgv();

    ArrayList<ListItem> items = new ArrayList<>();
    ListItemAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initArgs has already called finish on failure; returning before setContentView is
        // required because the views below would not exist.
        if (!initArgs())
            return;
        setContentView(R.layout.list_title_bar);

        titleText = (TextView)findViewById(R.id.textView_tTitle);
        leftButton = (Button)findViewById(R.id.btn_titleLeft);
        rightButton = (Button)findViewById(R.id.btn_titleRight);
        listView = (ListView) findViewById(R.id.listView_l);

        setTexts();

        if(paramType!=0)
        {
            ViewUtil.setText(titleText, StringRes.get("三参数"));
            argv.fMeridian=117;//中央经线
        }
        // Set after initArgs so the returned argv carries the destination coordinate type.
        argv.iCoordType=coordType;
        ViewUtil.setVisibility(rightButton, View.VISIBLE);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        adapter = new ListItemAdapter(this, items);
        listView.setAdapter(adapter);

        buildItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    void setTexts()
    {
        ViewUtil.setText(titleText, StringRes.get("对应点"));
        ViewUtil.setText(rightButton, StringRes.get("确定"));
    }

    public void buildItems() {
        items.clear();

        ListItem li;

        // Rows with id -1 are section headers with no style set here, so onItemClick, which edits
        // only style 32768 rows, does nothing for them.
        li = new ListItem(StringRes.get("源经纬度坐标"), -1);
        items.add(li);
        li = new ListItem("Lng", 1) {
            public void refresh() {
                value = JNIOCommon.hdtoa(argv.fDx);
            }
        };
        li.style = 32768;
        li.refresh();
        items.add(li);
        li = new ListItem("Lat", 2) {
            public void refresh() {
                value = JNIOCommon.hdtoa(argv.fDy);
            }
        };
        li.style = 32768;
        li.refresh();
        items.add(li);
        li = new ListItem("H", 3) {
            public void refresh() {
                value = JNIOCommon.hdtoa(argv.fDz);
            }
        };
        li.style = 32768;
        li.refresh();
        items.add(li);
        // This row has no refresh; its checked state is read from iOffsetLl when the list is built
        // and changed afterwards by onSwitchChanged.
        li = new ListItem(StringRes.get("GCJ-02坐标"), 4);
        li.style = 2;
        li.switchListener = this;
        li.checked = argv.iOffsetLl != 0;
        items.add(li);

        // The heading is the string resource followed by the destination system's name in
        // brackets, as in "heading[name]".
        String strCoordName=JNIOCommon.GetMercatorCoordName(coordType);
        String strName=StringRes.format("%s[%s]",StringRes.get("目标平面坐标"),strCoordName);
        li = new ListItem(strName, -1);
        items.add(li);
        li = new ListItem("X", 11) {
            public void refresh() {
                value = JNIOCommon.hdtoa(argv.fRx);
            }
        };
        li.style = 32768;
        li.refresh();
        items.add(li);
        li = new ListItem("Y", 12) {
            public void refresh() {
                value = JNIOCommon.hdtoa(argv.fRy);
            }
        };
        li.style = 32768;
        li.refresh();
        items.add(li);
        li = new ListItem("H", 13) {
            public void refresh() {
                value = JNIOCommon.hdtoa(argv.fRz);
            }
        };
        li.style = 32768;
        li.refresh();
        items.add(li);

        // subText copies the title, and actionListener is this activity, whose onRowAction handles
        // id 21 by opening the picker.
        li = new ListItem(StringRes.get("关联点"), 21);
        li.subText = li.title;
        li.style = 64;
        li.actionListener = this;
        items.add(li);
        if(paramType==1)
        {
            li = new ListItem(StringRes.get("中央经线"),31) {
                public void refresh() {
                    value = JNIOCommon.hdtoa(argv.fMeridian);
                }
            };
            li.style = 32768;
            li.refresh();
            items.add(li);
        }
        adapter.notifyDataSetChanged();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (parent == listView) {
            ListItem li = items.get(position);
            if (li == null)
                return;

            int itemFlags;
            itemFlags = li.style;
            // Tapping anywhere on a switch row flips it by calling the listener with the opposite
            // of the current state. onSwitchChanged casts the view to SlipButton and reads oData,
            // so switchView must be that SlipButton with the row in oData.
            if (itemFlags == 2) {
                li.switchListener.onSwitchChanged(li.switchView, !li.checked);
            }
            int itemType = li.id;
            StringRes.checkId(itemType);
            switch (itemFlags) {
                case 32768:
                    if (itemType != 4 && itemType != 21)
                        editItem(li);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSwitchChanged(View v, boolean newState) {
        // The row comes from the switch's oData rather than a list position, so one handler serves
        // any switch row; only id 4 changes argv.
        ListItem li = (ListItem) ((SlipButton) v).oData;
        li.checked = newState;
        switch (li.id) {
            case 4:
                argv.iOffsetLl = newState ? 1 : 0;
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Empty input leaves the field unchanged. The text is parsed with batof, and the row id picks
     * the field: 1 to 3 for the first group, 11 to 13 for the plane values, 31 for the meridian.
     * Example: "117.5" on row 31 sets fMeridian to 117.5, and refresh reformats it with hdtoa.
     */
    private void applyValue(int type, ListItem li, String result) {
        if (result.isEmpty())
            return;
        byte[] bResult = StringUtil.toBytes(result);
        if (type == 1) {
            argv.fDx = JNIOCommon.batof(bResult);
        } else if (type == 2) {
            argv.fDy = JNIOCommon.batof(bResult);
        } else if (type == 3) {
            argv.fDz = JNIOCommon.batof(bResult);
        } else if (type == 31) {
            argv.fMeridian = JNIOCommon.batof(bResult);
        } else if (type == 11) {
            argv.fRx = JNIOCommon.batof(bResult);
        } else if (type == 12) {
            argv.fRy = JNIOCommon.batof(bResult);
        } else if (type == 13) {
            argv.fRz = JNIOCommon.batof(bResult);
        }
        li.refresh();
        adapter.notifyDataSetChanged();
    }

    void editItem(ListItem li) {
        final int imType = li.id;
        final ListItem fLi = li;
        String imResult = li.value;

        // The row's current formatted value prefills the dialog.
        InputDialog.show(AddSevenParamActivity.this, (result) -> applyValue(imType, fLi, result)
                , li.title, StringRes.format("%s:", StringRes.get("请输入")), imResult, null,
                null, 2);
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            finish();
        } else if (v == rightButton) {
            Bundle bundInfo = new Bundle();
            // argv is returned whole as a Serializable under oMerArgv.
            bundInfo.putSerializable("oMerArgv", argv);
            ViewUtil.finishWithResult(this, bundInfo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results handled by ViewUtil's dispatcher (non-negative return) stop here; a null result
        // bundle is also ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (ViewUtil.dispatchActivityResult(this, requestCode, resultCode, data) >= 0)
            return;
        Bundle bundData = ViewUtil.getResultBundle(resultCode, data);
        if (null == bundData)
            return;
        switch (requestCode) {
            // Request 101 is the one onRowAction starts; anything other than exactly one selected
            // point leaves argv unchanged.
            case 101: {
                OvSerializableArray oarrOvRelSel = OvSerializableArray
                        .gettSerializableArray(bundData, "oarrOvRelSel");
                VcCadCoordAdj[] pRelSel = StringUtil.castArray(oarrOvRelSel, VcCadCoordAdj[].class);
                if (null == pRelSel || pRelSel.length != 1)
                    return;
                VcCadCoordAdj pCr = pRelSel[0];
                // One selected point fills both sides at once; the plane height becomes 0 and the
                // offset flag is copied. buildItems then rebuilds every row, so the switch
                // re-reads iOffsetLl.
                argv.fDx = pCr.lngAldador;
                argv.fDy = pCr.latAldador;
                argv.fDz = pCr.altiAldador;
                argv.fRx = pCr.dxCad;
                argv.fRy = pCr.dyCad;
                argv.fRz = 0;
                argv.iOffsetLl = pCr.bOffset;
                buildItems();
            }
            break;

        }
    }

    @Override
    public void onRowAction(ArrayAdapter<?> adapter, int position, View v,
                            ListItem item, Object oUD) {
        if (item.id == 21) {
            Bundle bundSel = new Bundle();
            // Opens RelatePtMgrActivity for request 101 with iSltType 1 in its extras; the answer
            // arrives in onActivityResult.
            bundSel.putInt("iSltType", 1);
            ViewUtil.startForResult(this, RelatePtMgrActivity.class, 101, bundSel);
        }
    }

    /**
     * Fails and finishes when there are no extras or iDstCoordType is 0, which is also what getInt
     * returns for a missing key; paramType may be 0.
     */
    boolean initArgs() {
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            LogUtil.log(this, "InitBundleData bundle == null");
            finish();
            return false;
        }
        paramType = bundle.getInt("iParamType");
        coordType = bundle.getInt("iDstCoordType");

        if (0 == coordType) {
            LogUtil.log(this, "InitBundleData data error");
            finish();
            return false;
        }
        return true;
    }
}
