/*
 * Lists the child custom maps for the map id and flag passed in the intent extras, and lets the
 * user pick one as the current map. onCreate reads the extras, wires the title bar and list, and
 * records the tour-session map id and the map database engine type before it calls loadMapList,
 * which needs all three. Tapping an entry stores its map id through onMapChosen and opens the
 * editor, but only under the SQLite engine. The right button opens the editor without changing the
 * map, and the left button just closes the page.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.VoidCallback;

import java.util.ArrayList;

//自定义地图选择子页面
public class CusMapSelChildActivity extends BaseActivity2
        implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {
    TextView titleView;
    Button leftButton;
    Button rightButton;
    ListView listView;

    String title;
    long dataId;
    int dataFlag;

    ArrayList<ListItem> items = new ArrayList<>();
    CoopMenuAdapter adapter = null;

    int currentMapId;
    int dbEngineType;

    /**
     * Rebuilds the list from scratch on each call, so a null child list from native code leaves it
     * empty rather than stale; it needs the adapter already created, which is why onCreate calls
     * it last.
     */
    public void loadMapList() {
        items.clear();

        // dataId and dataFlag are the values read from the extras keys lVaue_data1 and iVaue_data1
        // in onCreate.
        VcCustomMap[] subMap = JNIOMapSrv.GetCustomMapCfgTmpChildList(dataId, dataFlag);
        if (subMap != null) {
            for (VcCustomMap ca : subMap) {
                ListItem li = new ListItem(DataUtil.toText(ca.strName),
                        12);
                li.flags = 1;
                li.mapId = ca.idMap;
                // An entry is pre-checked when its id equals the tour-session value read in
                // onCreate, so at most the matching entries show as checked.
                if (li.mapId == currentMapId)
                    li.checked = true;
                // only selectable with the SQLite map database engine
                li.enabled = (dbEngineType == JNIODef.DB_ENGINE_TYPE_SQLITE());
                items.add(li);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_title_bar);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null)
            return;

        dataId = bundle.getLong("lVaue_data1");
        dataFlag = bundle.getInt("iVaue_data1");
        title = bundle.getString("strTitle");

        titleView = (TextView) this.findViewById(R.id.textView_tTitle);
        leftButton = (Button) this.findViewById(R.id.btn_titleLeft);
        rightButton = (Button) this.findViewById(R.id.btn_titleRight);
        listView = (ListView) this.findViewById(R.id.listView_l);

        setTitleTexts();
        ViewUtil.setVisible(rightButton, View.VISIBLE);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        adapter = new CoopMenuAdapter(this, items);
        listView.setAdapter(adapter);

        // Both values are read before loadMapList below, because each item's checked and enabled
        // state is computed from them while the list is built.
        currentMapId = AppContext.mapSettings.getTourSession();
        dbEngineType = JNIOMapSrv.GetMapDbEngineType();

        loadMapList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            finish();
        } else if (v == rightButton) {
            ViewUtil.startEditor(this, null);
        }
    }

    void setTitleTexts() {
        ViewUtil.setText(titleView, title);
        ViewUtil.setText(rightButton, StringRes.get("关闭"));
    }

    /**
     * Writes the chosen id into the shared map settings first, so the editor opened next starts
     * from that map.
     */
    private void onMapChosen(ListItem li) {
        AppContext.mapSettings.setCurrentMapId(li.mapId);
        ViewUtil.startEditor(this, null);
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
        switch (type) {
            case 12:
                // Repeats the enabled rule from loadMapList, so tapping a greyed-out entry under
                // another engine does nothing.
                if (dbEngineType != JNIODef.DB_ENGINE_TYPE_SQLITE())
                    break;
                ((VoidCallback) () -> CusMapSelChildActivity.this.onMapChosen(li)).invoke();
                break;
        }
    }
}
