/*
 * Edits a name rule object passed in under the extras key oNameRuleModifty and returns the edited
 * object under the same key. buildItems turns ruleModify into list rows, each of whose refresh
 * reads its current field value, and the number rows appear only while bNumEnable is non-zero.
 * Text and number rows go through InputDialog into applyInputValue, the toggle goes through
 * onSlipChanged, and the position row goes through SingleCheckActivity and back via
 * onActivityResult. Each path writes into ruleModify and then refreshes or rebuilds the rows.
 * saveRule validates the number settings, asks native code whether names would be too long, and
 * confirms before finishing.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class CusNameRuleActivity extends BaseActivity2
        implements android.view.View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnSlipChangeListener {

    TextView titleView;
    Button leftButton;
    Button rightButton;
    ListView listView;

    /**
     * The single shared state of the page; every edit path writes straight into it, and saveRule
     * hands this same object back as the result.
     */
    VcNameRuleModifty ruleModify;

    ArrayList<ListItem> items = new ArrayList<>();
    ListItemAdapter adapter = null;

    /**
     * The right button calls this with true; the confirm dialog calls it again with false, which
     * skips all checks so the user is not asked twice.
     */
    public void saveRule(boolean askIfLongName) {
        // Set before any validation, so even a save rejected below leaves the custom-rule marker
        // on the in-memory object.
        ruleModify.iCustomRule = CoordConst.NAME_RULE_CUSTOM;

        if (askIfLongName) {
            if (ruleModify.bNumEnable != 0) {
                if (ruleModify.iNumStep == 0) {
                    oFun.showMessage(this, StringRes.get("增长量不能为0"));
                    return;
                }
                // The digit count must lie in 0 to 19: for example 19 passes, while 20 or -1 shows
                // a message and keeps the page open.
                if (ruleModify.iNumBits < 0) {
                    oFun.showMessage(this, StringRes.get("序号位数不能小于0"));
                    return;
                } else if (ruleModify.iNumBits >= 20) {
                    oFun.showMessage(this, StringRes.get("序号位数必须小于20"));
                    return;
                }
            }

            // A positive result means some names would be cut; declining the dialog simply leaves
            // the page open with the edits intact.
            int n = JNIOCommon.IsMapObjBufModifyNameExceed(ruleModify);

            if (n > 0) {
                oFun.showConfirm(this, null, StringRes.get("名称太长, 将被截断\n确定要继续吗？"),
                        (DialogInterface dialog, int which) -> {
                            saveRule(false);
                        }
                );
                return;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("oNameRuleModifty", ruleModify);
        ViewUtil.finishWithResult(this, bundle);
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            finish();
        } else if (v == rightButton) {
            saveRule(true);
        }
    }

    /**
     * Returns false when the extras are missing or hold no object that casts to the rule type;
     * onCreate then finishes before any view is set up.
     */
    boolean initRuleFromBundle() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            LogUtil.error(this, "InitBundleData bundle == null");
            return false;
        }

        ruleModify = DataUtil.castTo(bundle.getSerializable("oNameRuleModifty"), VcNameRuleModifty.class);
        if (ruleModify == null) {
            LogUtil.error(this, "InitBundleData data == null");
            return false;
        }
        return true;
    }

    void setTitleTexts() {
        ViewUtil.setText(titleView, StringRes.get("自定义名称规则"));
        ViewUtil.setText(rightButton, StringRes.get("确定"));
    }

    public void buildItems() {
        items.clear();

        ListItem li;

        // Each anonymous row overrides refresh to pull its text from ruleModify, so after
        // applyInputValue writes a field, li.refresh shows the new value.
        li = new ListItem(StringRes.get("名称前缀"),
                61) {
            @Override
            public void refresh() {
                text = DataUtil.toText(ruleModify.strPrefix);
            }
        };
        li.refresh();
        li.flags = 32768;
        items.add(li);

        li = new ListItem(StringRes.get("启用自定义序号"),
                51);
        // The toggle row registers this activity as its listener, so a tap on the row itself is
        // forwarded to onSlipChanged by onItemClick.
        li.checked = ruleModify.bNumEnable != 0;
        li.flags = 2;
        li.listener = this;
        items.add(li);

        // Rows for the current number, step, digit count and position exist only while numbering
        // is on; toggling it rebuilds the list so they appear or vanish.
        if (ruleModify.bNumEnable != 0) {
            li = new ListItem(StringRes.get("当前序号"),
                    71) {
                @Override
                public void refresh() {
                    text = StringRes.format("%d", ruleModify.iNumCur);
                }
            };
            li.refresh();
            li.flags = 32768;
            items.add(li);

            li = new ListItem(StringRes.get("增长量"),
                    72) {
                @Override
                public void refresh() {
                    text = StringRes.format("%d", ruleModify.iNumStep);
                }
            };
            li.refresh();
            li.flags = 32768;
            items.add(li);

            li = new ListItem(StringRes.get("序号位数"),
                    73) {
                @Override
                public void refresh() {
                    text = StringRes.format("%d", ruleModify.iNumBits);
                }
            };
            li.refresh();
            li.flags = 32768;
            items.add(li);

            // Each option pairs a display text with a position constant; onActivityResult later
            // reads the chosen constant back through getSelection.
            OptionList options = new OptionList();
            options.add(JNIOMultiLang.GetBatModifyNameNumPosTxt(CoordConst.NUM_POS_FRONT),
                    CoordConst.NUM_POS_FRONT);
            options.add(StringRes.get("默认"),
                    CoordConst.NUM_POS_DEFAULT);
            options.add(JNIOMultiLang.GetBatModifyNameNumPosTxt(CoordConst.NUM_POS_BACK),
                    CoordConst.NUM_POS_BACK);

            li = new ListItem(StringRes.get("序号位置"),
                    74);
            li.flags = 32768;
            li.setOptions(options);
            li.setSelection(ruleModify.iNumPos, 0);
            li.refresh();
            items.add(li);
        }

        li = new ListItem(StringRes.get("名称后缀"),
                62) {
            @Override
            public void refresh() {
                text = DataUtil.toText(ruleModify.strSuffix);
            }
        };
        li.refresh();
        li.flags = 32768;
        items.add(li);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!initRuleFromBundle()) {
            finish();
            return;
        }

        setContentView(R.layout.list_title_bar);
        titleView = (TextView) this.findViewById(R.id.textView_tTitle);
        leftButton = (Button) this.findViewById(R.id.btn_titleLeft);
        rightButton = (Button) this.findViewById(R.id.btn_titleRight);
        listView = (ListView) this.findViewById(R.id.listView_l);

        setTitleTexts();
        ViewUtil.setVisible(rightButton, View.VISIBLE);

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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent != listView)
            return;
        ListItem li = items.get(position);
        if (li == null)
            return;

        int type = li.type;
        StringRes.logClick(type);
        // Tapping the toggle row anywhere flips it by calling onSlipChanged with the inverse of
        // its checked state, passing the row's tag as the view so ListItem.fromView can find the
        // item.
        if (li.flags == 2) {
            ((SlipButton.OnSlipChangeListener) li.listener).onSlipChanged((View) li.tag, !li.checked);
        }

        switch (type) {
            // The chosen option comes back in onActivityResult under request code 74, with the
            // row's list position in iData.
            case 74:    //序号位置
                SingleCheckActivity.startFromItem(this, position, li);
                break;
            case 32:
            case 33:
            case 34:
            case 35:
            case 61:
            case 62:
            case 71:
            case 72:
            case 73:
                showEditDialog(li);
                break;
        }
    }

    @Override
    public void onSlipChanged(View v, boolean checked) {
        ListItem li = ListItem.fromView(v);
        if (li == null)
            return;
        int type = li.type;
        StringRes.logClick(type);
        switch (type) {
            // Only the two toggle types change ruleModify and rebuild the rows; any other type
            // returns before buildItems.
            case 41:
                ruleModify.bOldName = (byte) (checked ? 1 : 0);
                break;
            case 51:
                ruleModify.bNumEnable = (byte) (checked ? 1 : 0);
                break;
            default:
                return;
        }
        buildItems();
    }

    void showEditDialog(ListItem li) {
        final int type = li.type;
        String text = li.text;
        InputCallback callback = (String value) -> applyInputValue(type, li, value);
        // text fields (search, replace, prefix, suffix) accept any input, the rest only numbers
        int digitsOnly = ((type != 34)
                && (type != 35)
                && (type != 61)
                && (type != 62)) ? 1 : 0;
        InputDialog.show(this, callback, li.hint,
                StringRes.format("%s:", StringRes.get("请输入")),
                text, null, null,
                digitsOnly);
    }

    /**
     * Prefix and suffix are stored even when empty, so they can be cleared; every other field
     * ignores empty input below.
     */
    private void applyInputValue(int type, ListItem li, String text) {
        byte[] b = DataUtil.toBytes(text);
        if ((type == 61)
                || (type == 62)) {
            if (type == 61)
                ruleModify.strPrefix = b;
            else
                ruleModify.strSuffix = b;
            li.refresh();
            adapter.notifyDataSetChanged();
            return;
        }
        // Clearing the step or any numeric field therefore keeps its previous value instead of
        // storing a parsed zero.
        if (text.isEmpty())
            return;
        switch (type) {
            case 32:
                ruleModify.iPosStart = JNIOCommon.batoi(b);
                break;
            case 33:
                ruleModify.iPosEnd = JNIOCommon.batoi(b);
                break;
            case 34:
                ruleModify.strSearch = b;
                break;
            case 35:
                ruleModify.strRepalce = b;
                break;
            case 71:
                ruleModify.iNumCur = JNIOCommon.batoi(b);
                break;
            case 72:
                ruleModify.iNumStep = JNIOCommon.batoi(b);
                break;
            case 73:
                ruleModify.iNumBits = JNIOCommon.batoi(b);
                break;
            default:
                break;
        }

        li.refresh();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative return means the shared helper consumed the result, so it is not
        // processed again here.
        if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
            return;
        Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
        if (bundle == null)
            return;
        if (requestCode == 74) {
            int i = bundle.getInt("nSelect");
            int n = bundle.getInt("iData");
            // iData is the position sent by startFromItem; after the index is stored, getSelection
            // maps it to a position constant, and buildItems rebuilds the rows so the new row's
            // setSelection reflects it.
            ListItem li = items.get(n);
            if (li == null)
                return;
            li.selectIndex = i;
            li.refresh();
            ruleModify.iNumPos = li.getSelection();
            buildItems();
        }
    }

}
