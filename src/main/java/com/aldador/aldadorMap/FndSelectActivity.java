/*
 * Shows a checkable tree of friends or company users and acts on the selection in one of several
 * modes read from the launching intent: it sends a map object or a text message to each chosen
 * user, stores a per-friend flag, shares a device, or returns the chosen ids to the caller.
 * onCreate reads the extras, builds the tree with reloadUserList and buildUserTree, and pre-checks
 * rows. Row taps and the adapter's action icons change the check state through the static
 * propagation helpers. The OK button collects checked second-level users and either finishes or
 * enters sendFndMessage, which can re-enter itself through dialog and download callbacks. The
 * object-send flags in the fields below carry state between those re-entries.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.customView.line.LShapeDottedLineView;
import com.aldador.customView.line.TShapeDottedLineView;
import com.aldador.customView.line.VerticalDashedLineView;
import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.List;

public class FndSelectActivity extends BaseActivity2 implements AdapterView.OnItemClickListener, View.OnClickListener, CmdCallbackListener, OnItemActionListener {

	/**
	 * Mode selector read from the intent extras. It is static so the static buildUserTree can read
	 * it, and every instance of this screen shares the same value.
	 */
	public static int friendListUse;
	/**
	 * Ids of tree objects supplied by the caller; only the first entry is read when an object is
	 * deleted on exit or packaged for sending.
	 */
	int[] idList;
	boolean delExit = false;
	/**
	 * Static so buildUserTree can drop the logged-in user's own node when this is set.
	 */
	public static boolean goneMyComputer;
	ListView friendListView;
	TextView tipText;
	String msgText;
	/**
	 * Server message handed in by the caller; onDestroy frees it, and text sending reuses it
	 * without freeing it.
	 */
	long srvMsgId;
	/**
	 * User ids to pre-check when the mode is 4; null leaves every row unchecked.
	 */
	long[] idUsers;
	/**
	 * Device id that commands 523 and 525 carry in mode 6 and that command 524 replies must match.
	 */
	long idDev = 0;
	boolean isCompany = false;
	TitleBar topBar;
	BottomBarViews bottomBar;

	/**
	 * Holds the first-level nodes, and that same children list is also the flat list the adapter
	 * displays, with expanded descendants inserted into it.
	 */
	ListItem rootNode = new ListItem();
	/**
	 * Only filled by ListItem.collectNodes in the command-524 handler.
	 */
	ArrayList<ListItem> flatNodes = new ArrayList<>();
	FriendListAdapter adapter = null;
	// ========= 对象关联缓存 & 发送流 =========
	VcAttaSetInfo attaSetInfo;
	boolean attaInfoShown = false;    // 是否需要展示关联信息弹框
	/**
	 * A one-element array so the native relation query can write the flag back into it.
	 */
	boolean[] sendConfirmed = new boolean[1];   // 是否发送关联
	boolean hasChecked = false;
	int attaObjCount = 0;
	/**
	 * Set before attachments are downloaded so that re-entering sendFndMessage after the download
	 * skips the download branch.
	 */
	boolean attaDownloading = false;
	int objRelateCount = 0;            // GetMapObjListRelateObj 返回关联数量
	int fndTrackType = 0;
	long attaTotalSize = 0;         // 本地附件和模型总大小（bytes）
	/**
	 * Copies this node's check state to every descendant, depth first.
	 */
	static void propagateCheckToChildren(ListItem node)
	{
		for(ListItem child : node.children) {
			child.checked = node.checked;
			propagateCheckToChildren(child);
		}
	}

	/**
	 * Pushes the node's new state down to its subtree, then walks up with allowSetChecked false.
	 * Parents can lose their check this way but never gain one, even when all of their children
	 * end up checked.
	 */
	static void toggleAndPropagate(ListItem node)
	{
		propagateCheckToChildren(node);
		updateParentCheck(node, false);
	}

	/**
	 * Re-derives the parent's state from its children and recurses upward while the state keeps
	 * changing. For example, if the parent is checked and one child becomes unchecked, all becomes
	 * false, so the parent is unchecked and its own parent is checked next. If all children are
	 * checked but allowSetChecked is false, the walk stops and the parent stays unchecked.
	 */
	static void updateParentCheck(ListItem node, boolean allowSetChecked)
	{
		ListItem parent = node.parent;
		if(parent == null) return;
		int n = parent.childCount();
		// Starting from n > 0 makes a parent with no children count as not all checked.
		boolean all = n > 0;
		for(ListItem child : parent.children) {
			if(!child.checked) {all = false;break;}
		}
		boolean newState = all;
		if(parent.checked == newState) return;
		if(newState && !allowSetChecked) return;
		parent.checked = newState;
		updateParentCheck(parent, allowSetChecked);
	}

	/**
	 * Unchecks each given item together with its whole subtree; used before single selection.
	 */
	static void clearAllChecks(ArrayList<ListItem> items)
	{
		for(ListItem item : items) {
			item.checked = false;
			propagateCheckToChildren(item);
		}
	}

	/**
	 * With a null node it visits each non-empty first-level folder, then sets the check state of
	 * that folder's direct children only; deeper levels are not visited. In mode 2 a child is
	 * checked when some fndList entry has its id and a nonzero staflag. In mode 4 it is checked
	 * when its id is in idUsers. In any other mode every visited child ends up unchecked.
	 */
	void markCheckedByFilter(ListItem node, FndList[] fndList)
	{
		if(node==null){
			//遍历一级文件夹
			for(ListItem itFirst : rootNode.getChildren()){
				if(itFirst==null ||itFirst.childCount()==0){
					continue;
				}
				markCheckedByFilter(itFirst,fndList);
			}
		}else{
			//遍历二级文件夹
			for(ListItem itsr : node.getChildren()){
				boolean found=false;
				if(friendListUse==2){
					int fndListCnt =(fndList!=null)?fndList.length:0;
					for(int k=0;k<fndListCnt;k++){
						if(itsr.userId==fndList[k].idFnd&& fndList[k].staflag!=0){
							found=true;
							break;
						}
					}
				}else if(friendListUse==4){
					if(idUsers!=null){
						//若空则不判断
						for(long idu:idUsers){
							if(itsr.userId==idu){
								found = true;
								break;
							}
						}
					}
				}
				itsr.checked=found;
			}
		}
	}

	/**
	 * Same two-level walk as markCheckedByFilter, but a child is checked exactly when its userId
	 * occurs in idVct. A null or empty array unchecks all of them.
	 */
	void markCheckedByIds(ListItem node, long[] idVct)
	{
		if(node==null){
			for(ListItem itFirst : rootNode.getChildren()){
				if(itFirst==null ||itFirst.childCount()==0){
					continue;
				}
				markCheckedByIds(itFirst,idVct);
			}
		}else{
			for(ListItem itsr : node.getChildren()){
				boolean found=false;
				int idVctCnt =(idVct!=null)?idVct.length:0;
				for(int i=0;i<idVctCnt;i++){
					if(itsr.userId==idVct[i]){
						found=true;
						break;
					}
				}
				itsr.checked=found;
			}
		}
	}

	/**
	 * Items of type 0 are left alone. For other types the open or closed folder drawable id is
	 * stored in the online field.
	 */
	public static void updateFolderIcon(ListItem item)
	{
		if(item.type == 0) return;
		item.online = item.expanded ? R.drawable.folder_open : R.drawable.folder_close;
	}

	/**
	 * Reached from the three-button dialog. If the local attachment and model bytes summed in
	 * sendFndMessage exceed the limit, it shows an alert and sends nothing. Otherwise it sets
	 * sendConfirmed so that the re-entered send takes the attachment download branch.
	 */
	private void onConfirmSendAttach(ArrayList<Long> items, DialogInterface dlg, int button) {
		if (attaTotalSize > JNIODef.MAX_SEND_ATTA_BYTE_SIZE) {
			oFun.showAlert(FndSelectActivity.this, null,
					StringRes.formatArgs(StringRes.get("不支持发送超过%1大小的附件"), JNIOCommon.hfmtbytes(JNIODef.MAX_SEND_ATTA_BYTE_SIZE)));
			return;
		}sendConfirmed[0] = true;
		sendFndMessage( items,1,true);
	}                // 发送关联

	/**
	 * sendConfirmed was cleared before the dialog opened, so this re-entry skips the download
	 * branch and sends without related items.
	 */
	private void onSendWithoutLink(ArrayList<Long> items, DialogInterface dlg, int button) {
		sendFndMessage( items,1,false);
	}             // 不发送关联

	/**
	 * Reached after the user agrees to continue despite failed downloads. attaDownloading is
	 * already set, so the download branch is not repeated.
	 */
	private void onSendWithLink(ArrayList<Long> items, DialogInterface dlg, int button) {
		sendFndMessage( items,1,true);
	}

	/**
	 * A result of -1 or 0 first asks whether to continue despite attachments that failed to
	 * download. Any other result sends straight away. dismissDialog passes -1, so pressing OK on
	 * the not-logged-in notice also leads to this confirmation.
	 */
	private void confirmAttachSend(ArrayList<Long> items, int dirtyAttaResult) {
		if (dirtyAttaResult == -1 || dirtyAttaResult == 0) {  // 附件未能全部下载时先确认
			DialogInterface.OnClickListener onSendWithLink = (dialog, which) -> onSendWithLink(items, dialog, which);
			oFun.showConfirm(FndSelectActivity.this, null,
					StringRes.get("存在未能成功下载的企业附件, 确定要继续吗？"), onSendWithLink);
		} else {
			sendFndMessage( items,1,true);
		}
	}

	private static void dismissDialog(IntCallback cb, DialogInterface dlg, int button) {
		cb.onResult(-1);
	}

	/**
	 * Opens this screen in mode 5 to forward the given server message and text to the chosen
	 * friends.
	 */
	public static void start(Activity activity, long lSrvMsg, String sMsgTxt)
	{
		Bundle b = new Bundle();
		b.putInt("nFriendListUse", 5);
		b.putLong("lSrvMsg", lSrvMsg);
		b.putString("sMsgTxt", sMsgTxt);
		ViewUtil.startActivity(activity, FndSelectActivity.class, b);
	}

	/**
	 * setupAdapter builds the tree before markCheckedByFilter runs, because the filter walks
	 * rootNode's existing children. The bottom bar stays hidden except in modes 6 and 1, and its
	 * right button is always invisible.
	 */
	@Override protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		setContentView(R.layout.friend_select);

		if(!readIntentExtras()){
			finish();
			return;
		}

		topBar=new TitleBar(this);bottomBar=new BottomBarViews(this);
		friendListView = (ListView) findViewById(R.id.listView_friendSelect);
		tipText = (TextView) findViewById(R.id.textView_tip);

		setButtonTexts();
		ViewUtil.setText(topBar.titleView, StringRes.get("选择好友"));
		if (friendListUse == 2)
		{
			ViewUtil.setText(topBar.titleView, StringRes.get("好友分享"));
		}
		topBar.setClickListener(this,true);
		bottomBar.setClickListener(this,true);
		ViewUtil.setVisibility(bottomBar.rightButton, View.INVISIBLE);

		setupAdapter();
		markCheckedByFilter(null, JNIOmClient.GetFndList(true, isCompany));
		
		int iVisBar = View.GONE;

		// Mode 6 registers for the reply commands and requests the device's current share list; OK
		// stays disabled until the command-524 reply enables it.
		if (friendListUse == 6)
		{
			OmCmdCallback.SetCmdCallbackExt(524, true, 0, this, isCompany);
			OmCmdCallback.SetCmdCallbackExt(526, true, 0, this, isCompany);
			JNIOmClient.SendCmdLong(523, 0, idDev);
			ViewUtil.setVisibility(tipText, View.VISIBLE);
			ViewUtil.setText(tipText, StringRes.get("提示：您的好友需要VIP才能看到分享的设备。"));
			ViewUtil.setEnabled(topBar.okButton,false);
			iVisBar=View.VISIBLE;
		}
		else if(friendListUse==1){
			//隐藏反选
			ViewUtil.setVisibility(bottomBar.middleButton, View.INVISIBLE);
			ViewUtil.setText(bottomBar.leftButton, StringRes.get("附件选项"));
			iVisBar=View.VISIBLE;
		}

		friendListView.setOnItemClickListener(this);

		ViewUtil.setVisibility(bottomBar.barLayout,iVisBar);
	}

	@Override protected void onDestroy()
	{
		// Both callbacks are unregistered whatever the mode, although only mode 6 registers them.
		OmCmdCallback.SetCmdCallbackExt(524, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(526, false, 0, this, isCompany);
		// In mode 1 with bDelExit set, the object idList[0] is deleted from the tree when the
		// screen closes.
		if (friendListUse == 1 && delExit)
			JNIOMapSrv.DelObjItemInTree(idList[0], 7);
		JNIOMapSrv.FreeSrvMsg(srvMsgId, 1);
		super.onDestroy();
	}

	// ---- Data loading ----

	boolean readIntentExtras() {
		// Returns false only when the intent carries no extras, which makes onCreate finish.
		// Missing keys fall back to 0, false or null.
		Bundle b = this.getIntent().getExtras();
		if (b == null)
		{
			LogUtil.log(this, "InitBundleData bundle == null");
			return false;
		}
		idList = b.getIntArray("idList");
		idDev = b.getLong("idDev");
		friendListUse = b.getInt("nFriendListUse");
		goneMyComputer = b.getBoolean("bGoneMyComputer", false);
		delExit = b.getBoolean("bDelExit");
		srvMsgId = b.getLong("lSrvMsg");
		msgText = b.getString("sMsgTxt");
		idUsers = b.getLongArray("idUsers");
		isCompany = b.getBoolean("bCompany");
		allowZeroFnd=b.getBoolean("bAllowZeroFnd");
		fndForward=b.getBoolean("bFndForWard",false);
		return true;
	}


	// ---- Adapter (inner class) ----

	static public boolean fndForward;
	boolean allowZeroFnd;
	/**
	 * Row adapter over rootNode's children. It draws tree connector lines, a status icon and a
	 * mode-dependent action icon for each row.
	 */
	class FriendListAdapter extends ArrayAdapter<ListItem> {

		private LayoutInflater inflater;
		private List<ListItem> nodes;
		private int layoutId = R.layout.item_friend_list1;
		LongSparseArray <Bitmap>  images=new LongSparseArray<Bitmap>();
		int nHasEvUseCnt=0;
		Context context;

		public FriendListAdapter(Context context, List<ListItem> nodes) {
			super(context, R.layout.item_friend_list1, nodes);
			inflater = LayoutInflater.from(context);
			this.nodes = nodes;
			this.context=context;

			// 内置图片类型
			int [] imgTypes=new int[]{41, 42, 51, 52, 31, 32, 33, 21, 22, 61, 62};

			for(int imgType:imgTypes){
				Bitmap b=StringUtil.decodeBitmap(JNIOMapSrvFunc.GetAldadorInnerImgBuf(imgType, AppSettings.innerImgScale),null);
				if(b==null){
					return ;
				}
				images.put(imgType,b);
			}
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView. The connector views
		 * added to layoutRow therefore never pile up on a recycled row.
		 */
		@Override public View getView(final int position, View convertView, ViewGroup parent) {
			final View itemView = inflater.inflate(layoutId, null);
			final FriendListViewHolder holder = new FriendListViewHolder();
			holder.layoutRow = itemView.findViewById(R.id.linearLayout_item);
			holder.textView = (TextView) itemView.findViewById(R.id.textView_text);
			holder.eyeIcon = (ImageView) itemView.findViewById(R.id.imageView_eye);
			holder.picIcon = (ImageView) itemView.findViewById(R.id.imageView_pic);
			holder.actionIcon = (ImageView) itemView.findViewById(R.id.imageView_action);
			holder.leftLine = itemView.findViewById(R.id.verticalDashedLineView_line);
			holder.rightLine = itemView.findViewById(R.id.verticalDashedLineView_line1);
			if (nodes != null && !nodes.isEmpty() && position < nodes.size()) {
				ListItem rd = nodes.get(position);
				int iType = rd.type;
				boolean isOn = rd.online !=0;
				boolean isGroupUser = rd.groupUser;
				boolean bOvDue = rd.expired;
				int nSta = rd.devStatus;
				int size=rd.getDepth();

				// Each lineFlags entry adds a 30dp vertical dashed column, made invisible but
				// still taking space when the flag is 0. A last sibling then gets an L-shaped
				// connector and any other node gets a T-shaped one. A node three entries deep
				// therefore gets three columns plus one connector.
				if(size!=0){
					ArrayList<Integer> lineFlags=rd.lineFlags;
					int j=0;
					for (int i1=0;i1<lineFlags.size();i1++,j++) {
						VerticalDashedLineView line4 = new VerticalDashedLineView(FndSelectActivity.this);
						line4.setLayoutParams(new ViewGroup.LayoutParams(oFun.dpToPx(FndSelectActivity.this,30f), ViewGroup.LayoutParams.MATCH_PARENT));
						if(lineFlags.get(i1)==0){
							line4.setVisibility(View.INVISIBLE);
						}
						holder.layoutRow.addView(line4,j);
					}

					ImageView row=new ImageView(FndSelectActivity.this);
						row.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
						if(rd.isLast) {
							LShapeDottedLineView view = new LShapeDottedLineView(FndSelectActivity.this);
							view.setLayoutParams(new ViewGroup.LayoutParams(oFun.dpToPx(FndSelectActivity.this, 30f), ViewGroup.LayoutParams.MATCH_PARENT));
							holder.layoutRow.addView(view,j);
						}
						else {
							TShapeDottedLineView view = new TShapeDottedLineView(FndSelectActivity.this);
							view.setLayoutParams(new ViewGroup.LayoutParams(oFun.dpToPx(FndSelectActivity.this, 30f), ViewGroup.LayoutParams.MATCH_PARENT));
							holder.layoutRow.addView(view,j);
						}
				}

				// A node with children shows the left line; the right line stays invisible so that
				// it still takes space. Leaves hide both.
				boolean isGroup = rd.showChildLines() && !rd.children.isEmpty();
				ViewUtil.setVisibility(holder.leftLine, isGroup ? View.VISIBLE : View.GONE);
				ViewUtil.setVisibility(holder.rightLine, isGroup ? View.INVISIBLE : View.GONE);
				ViewUtil.setText(holder.textView, rd.getDisplayText());

				int nImgIDIdx=JNIOCommon.GetCompUserImageInnerType(isGroupUser, isOn, iType, nSta);
				// A directory that is not expanded always uses cached type 22, whatever the status
				// lookup returned.
				if(JNIODef.IS_USER_ITEM_TYPE_DIR(iType)&&!rd.expanded){//未展开文件夹
					nImgIDIdx=22;
				}
				Bitmap bmp=images.get(nImgIDIdx);
				int iSize=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, context.getResources().getDisplayMetrics()); // 15dp
				Bitmap resizedBmp = Bitmap.createScaledBitmap(bmp, iSize, iSize, false);
				holder.picIcon.setImageBitmap(resizedBmp);

				// In the light theme, non-group users are black when online (online neither 0 nor
				// 2) and gray when not, each turning red or light red when expired; group users
				// are black. In the dark theme the color defaults to white, online expired users
				// are red, and offline users are gray or light red.
				int sColor=Color.WHITE;
				if(!AppSettings.darkTheme){
					if(!isGroupUser){
						if (isOn && rd.online !=2){
							 sColor = bOvDue ? Color.RED : Color.BLACK;
						}else{
							sColor = bOvDue ? 0xFFFF8080 : 0xFF808080;
						}
					}else{
						sColor = Color.BLACK;
					}
				}else{
					if(!isGroupUser){
						if (isOn && rd.online !=2){
							if (bOvDue) {
								sColor = Color.RED;
							}
						}else{
							sColor = bOvDue ? 0xFFFF8080 : 0xFF808080;
						}
					}
				}
				holder.textView.setTextColor(sColor);

				View.OnClickListener actionOnClickListener = null;
				int actionIconId = R.drawable.blank_3_48;

				// Mode 3 shows a tick only when checked and makes only leaves clickable, using
				// single select. Mode 6 gives a check circle only to friend and company-user rows.
				// All other modes give every row a circle that toggles and propagates.
				if (friendListUse == 3) {
					if (rd.checked) {
						actionIconId = R.drawable.sr_img_check_tick_w;
					}
					if (rd.children.isEmpty()) {
						actionOnClickListener = (view) -> onEyeClick(rd, position, itemView, view);
						nHasEvUseCnt++;
					}
				} else if (friendListUse == 6) {
					if (iType == CoordConst.ITEM_TYPE_FRIEND || iType == CoordConst.ITEM_TYPE_COMP_USER) {
						actionIconId = rd.checked ? R.drawable.circel_blue_checked : R.drawable.circel_gray_uncheck;
						actionOnClickListener = (view) -> onTagCheckClick(rd, position, itemView, view);
					}
				} else {
					actionIconId = rd.checked ? R.drawable.circel_blue_checked : R.drawable.circel_gray_uncheck;
					actionOnClickListener = (view) -> onCheckClick(rd, position, itemView, view);
				}
				holder.actionIcon.setImageResource(actionIconId);
				holder.actionIcon.setOnClickListener(actionOnClickListener);
				// Rows without a listener are made non-clickable, so taps on their icon do
				// nothing.
				holder.actionIcon.setClickable(actionOnClickListener != null);
				ViewUtil.setVisibility(holder.eyeIcon, View.GONE);
			}
			return itemView;
		}

		/**
		 * Each icon handler forwards to the node's actionListener, which buildUserTree sets to
		 * this activity. Argument 0 means single select and 1 means toggle.
		 */
		private void onEyeClick(ListItem item, final int position, View convertView, View view) {if(item.actionListener==null)return ;
			item.actionListener.onNodeCheckChanged(this, position, convertView, item, 0);
		}

		private void onCheckClick(ListItem item, final int position, View convertView, View view) {if(item.actionListener==null)return ;
			item.actionListener.onNodeCheckChanged(this, position, convertView, item, 1);
		}

		private void onTagCheckClick(ListItem item, final int position, View convertView, View view) {if(item.actionListener==null)return ;
			item.actionListener.onNodeCheckChanged(this, position, convertView, item, 1);
		}

		class FriendListViewHolder {
			LinearLayout layoutRow;
			TextView textView;
			ImageView eyeIcon, picIcon, actionIcon;
			VerticalDashedLineView leftLine, rightLine;
		}
	}

	/**
	 * rootNode.level is -1 so that reloadUserList keeps only level-0 entries before rebuilding.
	 * The adapter is bound to the very list the rebuild mutates, so it shows the new rows after
	 * notifyDataSetChanged.
	 */
	public void setupAdapter() {
		{

			rootNode.level = -1;
			adapter = new FriendListAdapter(this, rootNode.children);
			friendListView.setAdapter(adapter);
			reloadUserList(false);
			ListItem.updateLines(rootNode.children);
			adapter.notifyDataSetChanged();
		}
	}

	void setButtonTexts() {
		ViewUtil.setText(topBar.okButton,StringRes.get("确定"));
		ViewUtil.setText(bottomBar.leftButton,StringRes.get("全选"));
		ViewUtil.setText(bottomBar.middleButton,StringRes.get("反选"));
	}

	/**
	 * Runs in up to three passes for mode 1. Pass led 0 queries related objects and attachments
	 * and re-enters with led 1. The led 1 pass may show the summary dialog, whose buttons re-enter
	 * again. A later pass may download attachments and re-enter from the download callback. Only
	 * after these passes is the object packaged and sent.
	 */
	void sendFndMessage(ArrayList<Long> items, int led,boolean hasChk) {
		hasChecked = hasChk;
		byte[] s = null;
		int nCnt = items.size();
		long lSrvFndMsg = 0;
		if (nCnt == 0)
			return;

		String err=null;
		long lSrvFndMsgSend = 0;
		if (friendListUse == 1)// 发送书签对象
		{
			int[] nTotalChkItmCnt=new int[1];
			int []idList=this.idList;

			// The native query fills sendConfirmed, the total checked-item count and attaSetInfo.
			// Setting attaInfoShown makes the next pass show the summary once.
			if (led == 0)// 先统计关联对象和附件
			{
				attaSetInfo = new VcAttaSetInfo();
				objRelateCount = JNIOCommon.GetMapObjListRelateObj(idList, sendConfirmed, nTotalChkItmCnt, attaSetInfo);
				attaObjCount = nTotalChkItmCnt[0];

				attaInfoShown=true;
				sendFndMessage(items, 1,sendConfirmed[0]);
				return;
			}

			// Clearing attaInfoShown here means re-entries from the dialog buttons skip this
			// summary and carry on to packaging.
			if (attaInfoShown) {
				// 汇总关联对象信息
				attaInfoShown = false;
				// The size limit is checked against the sum of local attachment and local model
				// bytes. Missing items add nothing to it.
				attaTotalSize = 0;
				boolean hasAny = attaSetInfo.nTotalObjCnt > 0 || attaSetInfo.nTotalAttaCnt > 0 || attaSetInfo.nTotalModelCnt > 0;
				if (hasAny) {
					String msgText = StringRes.get("对象关联详情");
					if (attaSetInfo.nTotalObjCnt > 0) {
						msgText += StringRes.format("\n%s", StringRes.formatArgs(StringRes.getPlural("对象: %1个", attaSetInfo.nTotalObjCnt), attaSetInfo.nTotalObjCnt));
					}
					if (attaSetInfo.nTotalAttaCnt > 0) {
						attaTotalSize += attaSetInfo.nExistAttaSize;
						msgText += StringRes.format("\n%s", StringRes.get("附件"));
						if (attaSetInfo.nExistAttaCnt > 0) {
							msgText += StringRes.format("\n %s", StringRes.formatArgs(StringRes.getPlural("本地附件: %1个/%2", attaSetInfo.nExistAttaCnt), attaSetInfo.nExistAttaCnt, JNIOCommon.hfmtbytes(attaSetInfo.nExistAttaSize)));
						}
						if (attaSetInfo.nMissAttaCnt > 0) {
							msgText += StringRes.format("\n %s", StringRes.formatArgs(StringRes.getPlural("云端[或丢失]附件: %1个", attaSetInfo.nMissAttaCnt), attaSetInfo.nMissAttaCnt));
						}
					}
					if (attaSetInfo.nTotalModelCnt > 0) {
						attaTotalSize += attaSetInfo.nExistModelSize;
						msgText += StringRes.format("\n%s", StringRes.get("模型"));
						if (attaSetInfo.nExistModelCnt > 0) {
							msgText += StringRes.format("\n %s", StringRes.formatArgs(StringRes.getPlural("本地模型: %1个/%2", attaSetInfo.nExistModelCnt), attaSetInfo.nExistModelCnt, JNIOCommon.hfmtbytes(attaSetInfo.nExistModelSize)));
						}
						if (attaSetInfo.nMissModelCnt > 0) {
							msgText += StringRes.format("\n %s", StringRes.formatArgs(StringRes.getPlural("丢失模型: %1个", attaSetInfo.nMissModelCnt), attaSetInfo.nMissModelCnt));
						}
					}
					msgText += StringRes.format("\n\n%s", StringRes.get("是否要一起发送？"));
					String title = StringRes.get("温馨提示");
					String dialogMsg = msgText;

					// Cleared before the dialog so that only the link-sending button can turn it
					// back on. The cancel button has no listener and ends the flow.
					sendConfirmed[0] = false;
					// 发送关联（先检查附件大小）
					DialogInterface.OnClickListener onConfirm = (dialog, which) -> this.onConfirmSendAttach(items, dialog, which);
					// 不发送关联
					DialogInterface.OnClickListener onSendNoLink = (dialog, which) -> this.onSendWithoutLink(items, dialog, which);

					String cancelStr = StringRes.get("取消发送");

					String sendAttaStr = StringRes.get("发送关联");

					String notSendStr = StringRes.get("不发送关联");

					oFun.showThreeButtonDialog(this,
							title,
							dialogMsg,
							onConfirm, sendAttaStr,
							onSendNoLink, notSendStr,
							null, cancelStr);
					return;
				} else {
					// 无关联信息，继续发送
					sendConfirmed[0] = false;
				}
			}
			// A track type is chosen only when related items are being sent: 2 when the relation
			// query found related objects, otherwise 1. Without related items it keeps the 0 that
			// onClick set.
			if(hasChecked){
				fndTrackType=(objRelateCount>0)?2:1;
			}

			if (sendConfirmed[0] && attaObjCount > 0 && !attaDownloading) {
				// 下载本地缺少的企业附件，完成后再发送
				attaDownloading = true;
				// Attachments are requested before the login check. When not logged in, the
				// notice's OK button passes -1 to confirmAttachSend, which then asks whether to
				// continue.
				long[] arrDirtyAtta = JNIOCommon.DownAtta(idList);

				IntCallback dlgCb = nBtn -> this.confirmAttachSend(items, nBtn);
				if (!JNICompFavo.IsLogin()) {
					// 未连接
					DialogInterface.OnClickListener onOk = (dialog, which) -> dismissDialog(dlgCb, dialog, which);
					oFun.showSingleButtonDialog(this,
							null,
							StringRes.get("本地附件库不存在标签所含附件，需重新添加或导入原附件 或 连接企业服务器后从服务器加载！"),
							onOk, StringRes.get("确定"));
					return;
				}
				if (arrDirtyAtta != null && arrDirtyAtta.length > 0)    //有附件需要下载
				{
					JNIOMapSrv.StopAttachmentRefresh();
					new AttachmentSender().download(FndSelectActivity.this, arrDirtyAtta, dlgCb);
				}
				else
				{
					sendFndMessage(items, 1, true);
				}
				return;
			}
			// The last error is reset first, so the error checked after packaging comes only from
			// this attempt.
			JNIOmShare.ResetLastOvErr();
			VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree(idList[0], true);
			// Apart from this first null return, every exit below calls UnLockObj(true) to pair
			// with the lookup above.
			if (objItem == null)
				return;

			if (objItem.lpObjBuf == 0) {
				JNIOMapSrv.UnLockObj(true);
				return;
			}

			int[] ppoidErr=new int[]{0};
			// The lock is released while the package is built and taken again afterwards, so the
			// following reads and the final unlock stay balanced.
			JNIOMapSrv.UnLockObj(true);
			long grpItem = JNIOCommon.GetFndTrackRelateSignItemPkg(idList,ppoidErr,fndTrackType);
			JNIOMapSrv.LockObj(true);

			// A zero package is reported with the native error text when there is one. Otherwise,
			// if ppoidErr names an object of type 20, that object's name goes into the
			// path-conflict message; failing both, a generic error is shown.
			if (grpItem == 0) {
				String strErr=StringRes.get("未知错误");
				if(JNIOmShare.GetLastOvErrNo()!=0){
					strErr=JNIOmShare.GetLastOvErrTxt1();
				}else if(ppoidErr[0]!=0){

					objItem=JNIOMapSrv.GetObjItemFromTree(ppoidErr[0], false);
					if(objItem!=null&&objItem.iType==20){
						String oTxt=JNIOMapSrv.GetObjItemName(objItem);
						strErr=StringRes.formatArgs(StringRes.get("检测到对象的模型附件路径冲突[%1]"),oTxt);
					}
				}

				JNIOMapSrv.UnLockObj(true);

				oFun.showTip(this, strErr);
				return;
			}

			objItem = JNIOMapSrv.GetObjItemObjItem(grpItem, 0);

			VcObjGroup
			grpSign
				= (VcObjGroup)JNIOMapSrv.GetObjItemObjSign(grpItem, 0, 30);
			if(grpSign==null) {
				JNIOmShare.CkFreeGroupItemTree(grpItem, true);
				JNIOMapSrv.UnLockObj(true);
				return;
			}

			long lpThis = grpSign.lpThis;
			int nMkIcon = 0, iType = 30;
			// A group with exactly one child is sent as that child item, using its type and buffer
			// and the mark icon for type 7, instead of as a group. The message text type 30 is
			// mapped to 32.
			if (grpSign.nChild == 1) {
				objItem = JNIOMapSrv.GetObjItemObjItem(grpSign.lpChild, 0);
				if (objItem == null) {
					JNIOmShare.CkFreeGroupItemTree(grpItem, true);
					JNIOMapSrv.UnLockObj(true);
					return;
				}
				if (objItem.iType == 7) {
					nMkIcon = JNIOMapSrv.GetObjMapBufMarkIcon(objItem.lpObjBuf);
				}
				lpThis = objItem.lpObjBuf;
				iType = objItem.iType;
			}
			s = JNIOCommon.FmtSignFndMsgTxt(iType == 30 ? 32 : iType, 1, nMkIcon, JNIOMapSrv.GetFndMsgShow2(lpThis, iType));

			lSrvFndMsg = JNIOMapSrv.NewFndMsg();
			int iRet = 0;
			if (iType == 30)
				iRet = JNIOmShare.AddFndMsgObjGroupTree(lSrvFndMsg, grpItem);
			else
				iRet = JNIOmShare.AddFndMsgObjItem(lSrvFndMsg, objItem);

			// The package tree is freed once its content has been added to the new message.
			JNIOmShare.CkFreeGroupItemTree(grpItem, true);

			JNIOMapSrv.UnLockObj(true);
			// If formatting fails or nothing is added, the new message is freed here; on success
			// it is freed after the send loop.
			if (s == null || iRet == 0) {
				JNIOMapSrv.FreeSrvMsg(lSrvFndMsg, 1);
				oFun.showTip(this, StringRes.get("未知错误"));
				return;
			}
			lSrvFndMsgSend = lSrvFndMsg;
		} else if (friendListUse == 5)// 发送文本消息
		{
			// Mode 5 reuses the caller's message, so lSrvFndMsg stays 0 here, and the caller's
			// message is freed only by onDestroy.
			lSrvFndMsgSend = this.srvMsgId;
			s = StringUtil.stringToBytes(msgText);
		}
		else{
			return;
		}

		// 逐个好友发送
		int txtSize=StringUtil.byteLength(s);
		// Sends to each friend in order and stops at the first failure, so friends before it have
		// already been sent the message. -2 is a generic failure and -1 means the text is too
		// long. Any other negative value is the negated message size; for example -300000 reports
		// 300000 bytes against the limit.
		for (int i = 0; i < nCnt; i++) {
			long lrv = JNIOmClient.SendFndMsg(items.get(i), lSrvFndMsgSend, s, this.isCompany);
			if (lrv == -2) {
				err = StringRes.get("未知错误");
				break;
			}
			if (lrv == -1) {
				err = StringRes.formatArgs(StringRes.get("当前文本已达到%1, 已超出系统限制（%2)，请减小文本内容。"),JNIOCommon.hfmtbytes(txtSize)
						,JNIOCommon.hfmtbytes(JNIODef.MAX_FND_MSG_TXT()));
				break;
			}
			if (lrv < 0) {
				err = StringRes.formatArgs(StringRes.get("当前消息已达到%1，已超出系统限制（%2)，请减小消息内容。"), JNIOCommon.hfmtbytes(-lrv), JNIOCommon.hfmtbytes(JNIODef.MAX_FNDMSG_LEN()));
				break;
			}
		}
		JNIOMapSrv.FreeSrvMsg(lSrvFndMsg, 1);
		if(err!=null){
			oFun.showTip(this, err);
			return;
		}
		ViewUtil.finishActivity(this);
	}

	/**
	 * OK collects checked users from the second tree level only, skipping id 0, folder types and
	 * blacklist types. It then finishes, sends, or returns the selection according to the mode.
	 */
	@Override public void onClick(View v) {
		if (v == this.topBar.okButton)// 确定
		{
			if (rootNode.childCount() == 0) {
				return;
			}
			// Clears the object-send flow state so that each OK press starts from pass 0.
			hasChecked = false;
			sendConfirmed[0] = false;
			fndTrackType=0;

			String txt=null;
			ArrayList<Long> items=new ArrayList<>();
			//遍历二级节点
			for(ListItem itFirst:rootNode.getChildren()){
				ArrayList<ListItem> itSecAry = itFirst.getChildren();
				for(int i=0;i<itSecAry.size();i++){
					ListItem itsec=itSecAry.get(i);
					if(itsec.userId == 0){
						continue;
					}
					// 跳过不可选的类型
					if (itsec.type == CoordConst.ITEM_TYPE_FRIEND_DIR|| itsec.type == CoordConst.ITEM_TYPE_ROOT_DIR) {
						continue;
					}
					if (itsec.type == CoordConst.ITEM_TYPE_BLACK_DIR|| itsec.type == CoordConst.ITEM_TYPE_BLACK_USER) {
						continue;
					}
					// Mode 2 writes a flag of 1 or 0 for every eligible friend, not only the
					// checked ones, and then finishes.
					if(friendListUse==2){
						int staChk=(itsec.checked)?1:0;
						JNIOMapLib.SetFndStaFlag(itsec.userId,staChk);

					}else{
						if(itsec.checked){
							items.add(itsec.userId);
						}
					}

				}
			}

			int staCnt=items.size();
			if(friendListUse==2){
				ViewUtil.finishActivity(this);return;
			}
			if(friendListUse==6){
				//设备分享
				long[]idList=new long[staCnt+1];
				idList[0]=idDev;
				for(int i=0;i<staCnt;i++){
					idList[i+1]=items.get(i);
				}
				JNIOmClient.SendCmdLongList(525,0,idList);
				ViewUtil.setEnabled(topBar.okButton,false);
				return;
			}else if(staCnt==0&& !(friendListUse==4&&allowZeroFnd)){
				if (friendListUse == 3)
					txt = StringRes.get("请选择一个好友");
				else
					txt = StringRes.get("请至少选择一个好友");
				oFun.showTip(this, txt);
				return;
			}

			if (friendListUse == 1 || friendListUse == 5)
			{
				attaDownloading = false;
				sendFndMessage(items, 0,false);
				return;
			}
			// Modes 3 and 4 return the original extras plus the selection. In mode 3 only the
			// first checked user is returned.
			Bundle b = this.getIntent().getExtras();
			if (b == null) {
				b = new Bundle();
			}
			if (friendListUse == 3) {
				b.putLong("idUser", items.get(0));
			}else if(friendListUse==4){
				b.putLongArray("idUsers", StringUtil.toLongArray(items));
			}


			ViewUtil.finishWithResult(this, b);
		}
		else if (v == this.topBar.backButton)//取消
		{
			finish();
		}else if(v == bottomBar.leftButton|| v==bottomBar.middleButton){//全选/反选
			if(friendListUse==6){
				// In mode 6 the left button (nChk 0) checks every friend and company-user row, and
				// the middle button (nChk 1) inverts each of them.
				int nChk=(v == bottomBar.middleButton)?1:0;
				//遍历一级节点文件夹
				for(ListItem itFirst:rootNode.getChildren()){
					for(ListItem itsr:itFirst.getChildren()){
						if(itsr.type==CoordConst.ITEM_TYPE_FRIEND|| itsr.type==CoordConst.ITEM_TYPE_COMP_USER){
							itsr.checked=(nChk==0||!itsr.checked)?true:false;
						}
					}
				}
				//刷新界面
				adapter.notifyDataSetChanged();
			}
			//书签附件选项
			else if(friendListUse==1){
					ViewUtil.startActivityForResult(this, SetAttachOptActivity.class, null);
			}
		}
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * The position indexes rootNode's children, which is the flat list being displayed. In mode 3,
	 * selectable user types become the single checked row and any other row expands or collapses.
	 * In other modes leaves toggle and propagate, while nodes with children only expand or
	 * collapse, so a parent's own check changes only through its action icon.
	 */
	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == this.friendListView) {
			ListItem user = rootNode.children.get(position);
			if (friendListUse == 3) {
				if (user.type == CoordConst.ITEM_TYPE_FRIEND|| user.type == CoordConst.ITEM_TYPE_COMP_USER) {//可选的用户,单选
					clearAllChecks(rootNode.children);
					user.checked = true;
				} else {
					ListItem.toggleExpand(rootNode.children,position, 3);//展开
					updateFolderIcon(user);
				}
			} else {
				if (user.children.isEmpty()) {//无子节点,选中
					user.checked = !user.checked;// invert
					toggleAndPropagate(user);
				} else {
					ListItem.toggleExpand(rootNode.children,position, 3);//展开
					updateFolderIcon(user);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNodeCheckChanged(ArrayAdapter<?> adapter, int position, View convertView, ListItem node, Object arg) {
		// The int passed by the adapter arrives boxed as an Integer, so equals(0) matches the
		// single-select case.
		if(arg.equals(0)){//单选
			clearAllChecks(rootNode.children);
			node.checked=true;
		}else{
			node.checked = !node.checked;
			toggleAndPropagate(node);
		}
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Drops every displayed descendant, keeping only level-0 entries, then merges a freshly loaded
	 * native tree into the kept nodes. Expanded nodes are re-expanded from the end of the list
	 * backwards, so rows inserted after index i never shift the indices still to be visited.
	 */
	void reloadUserList(boolean notifyAdapter) {
		ArrayList<ListItem> listItems=rootNode.children;
		int size=listItems.size(),where=rootNode.level;
		for(int i=size-1;i>=0;i--){
			ListItem itemTmp=listItems.get(i);
			if(itemTmp.level>(where+1)){
				listItems.remove(i);
			}
		}

		// 企业用户树或本地用户树
		long hTree;
		if (isCompany)
		{
			hTree = JNIOCommon.NewCompUserTree(true);
		}
		else
		{
			hTree = JNIOCommon.NewLocalUserTree(true, 1);
		}

		// With no root data the old nodes are left as they are, but the native tree is still
		// freed.
		VcCompUserItemData cu = JNIOConvObj.MyGetCompUserItemData(hTree, 0);
		if (cu != null) {
			buildUserTree(rootNode, cu, this);
			oFun.sortUserTree(rootNode);
		}

		JNIOCommon.FreeCompUserTree(hTree);

		for(int i=listItems.size()-1;i>=0;i--){
			ListItem itmDel=listItems.get(i);
			if(itmDel.expanded){//展开
				ListItem.expandAt(listItems,i,itmDel);
			}
		}
		if(notifyAdapter){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCmdCallback(CmdEvent callback) {
		int nAsy=callback.cmd;
		int nAryCnt=callback.arrayCount;
		int handle=callback.param;
		int ppv=callback.dataLen;
		long lpPara=callback.dataPtr;
		StringRes.logArgs(new Object[]{nAsy,nAryCnt,handle,lpPara,ppv});
		// For command 524 the payload is a packed list of 8-byte values: the device id first, then
		// user ids. With arrayCount 3, offset 0 is compared with idDev and offsets 8 and 16 are
		// the two users to check. Replies for another device are ignored.
		if(nAsy==524){
			if(nAryCnt<1)return;

			int idx=0;
			long id = JNIODeco.decodeLong(lpPara, ppv, idx * 8);
			idx++;
			if(id!=idDev)return ;
			long[]ids=new long[nAryCnt-1];

	    	for (; idx< nAryCnt; idx++)
	    	{
	        	ids[idx-1] = JNIODeco.decodeLong(lpPara, ppv, idx * 8);            	
	    	}
			markCheckedByIds(null,ids);
			//刷新界面
			ListItem.collectNodes(flatNodes,rootNode);
			adapter.notifyDataSetChanged();
			ViewUtil.setEnabled(topBar.okButton,true);
		}
		else if(nAsy==526){
			ViewUtil.finishActivity(this);
		}
	}

	/**
	 * Merges the native sibling list, starting at cu.lpChild and following lpNext, into node's
	 * children in place. A child at the same position with the same userId is reused, keeping its
	 * expanded and checked state; otherwise a new node is inserted there. Each child's subtree is
	 * built before the removal checks below.
	 */
	public static void buildUserTree(ListItem node, VcCompUserItemData cu, OnItemActionListener sef){
		int idx=0;
		long lpIsr=cu.lpChild;
		VcCompUserItemData isr=JNIOConvObj.MyGetCompUserItemData(lpIsr,0);
		while(isr!=null){
			++idx;
			int idf=node.childCount();
			ListItem nodf=null;
			if(idx<=idf){
				nodf=node.childAt(idx-1);
				if(nodf.userId!=isr.idUser){
					nodf=null;
				}
			}
			if(nodf==null){
				nodf=new ListItem();
				nodf.actionListener=sef;
				node.insertChild(idx-1,nodf);
			}
			nodf.text=StringUtil.bytesToString(isr.strName);
			nodf.userId=isr.idUser;
			nodf.type=isr.iType;
			nodf.fndType=isr.iFndType;
			nodf.hidden=isr.bHidden;

			nodf.online=isr.bOnline;
			nodf.groupUser=(isr.bGroup!=0)?true:false;
			nodf.expired=(isr.bExpired!=0)?true:false;

			if(isr.iType==CoordConst.ITEM_TYPE_DEVICE){
				//判断下设备在线/离线
				int nSta=JNIOCommon.GetCompUserDevStatus(lpIsr,0);
				// A fresh status of -1 keeps the stored status. Status 1 marks the device as
				// expired, which getView colors like an expired user.
				if(nSta!=-1&&isr.iDevStatus!=nSta){
					isr.iDevStatus=nSta;
				}
				if(isr.iDevStatus==1){
					nodf.expired=true;
				}
			}
			nodf.devStatus=isr.iDevStatus;
			nodf.userData=isr;
			buildUserTree(nodf,isr,sef);
			// Removed nodes give their slot back by decrementing idx, so the next sibling is
			// matched against the same position.
			if(isr.idUser == JNIOmClient.GetLoginUserId()) {
				if (friendListUse == 2 || friendListUse == 6||FndSelectActivity.goneMyComputer) {
					nodf.removeSelf();
					idx--;
				}
			}
			if(isr.iType==CoordConst.ITEM_TYPE_HIDDEN){nodf.removeSelf();
				idx--;
			}else if(isr.iType==CoordConst.ITEM_TYPE_GROUP&&(friendListUse!=1)&&friendListUse!=5&&!fndForward){nodf.removeSelf();
				idx--;
			}else if(isr.iType==CoordConst.ITEM_TYPE_DEPT&&(friendListUse!=1)&&friendListUse!=5&&!fndForward){
				nodf.removeSelf();
				idx--;
			}
			lpIsr=isr.lpNext;
			isr=JNIOConvObj.MyGetCompUserItemData(lpIsr,0);
		}
		// Removes stale trailing children left from the previous build. For example, old [A,B,C]
		// merged with new [A,C] becomes [A,C',B,C] with idx 2, and this loop removes B and the old
		// C, leaving [A,C'].
		while(true){//删除多余的
			if(idx+1<=node.childCount()){
				node.childAt(idx).removeSelf();
			}else{
				break;
			}
		}
	}
}
