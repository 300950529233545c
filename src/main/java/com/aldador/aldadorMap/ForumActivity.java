/*
 * Shows the forum's board tree as an indented, collapsible list on a single screen. onCreate
 * builds the views and the adapter, registers for command 102 and calls reloadBbsTree(true). That
 * call reads the boards from the local database, sends a server request, and rebuilds the shared
 * trees list the adapter shows. Each later command 102 reloads from the database without sending a
 * new request. Tapping a row with children expands or collapses it, and tapping a leaf with a
 * positive id opens BbsTitleActivity for that board.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.List;

public class ForumActivity extends BaseActivity2 implements View.OnClickListener,AdapterView.OnItemClickListener,CmdCallbackListener {
	/**
	 * Rows in display order; the adapter is built over this same list, so clearing or flattening
	 * it changes what the list shows once notifyDataSetChanged runs.
	 */
	ArrayList<ListItem>trees=new ArrayList<ListItem>();
	BbsTreeAdapter adapter=null;
	Button leftButton;
	TextView titleText;
	Button rightButton;
	Button toolLeftButton;
	Button toolRightButton;
	ListView listView;
	/**
	 * Pass true to also send a server request; onCmdReceived passes false so a reply does not send
	 * another one. The adapter must already exist, since the last step notifies it.
	 */
	public void reloadBbsTree(boolean isReq){
		trees.clear();
		// One-element array handed to DbGetBbsTree; whatever slot 0 holds afterwards, starting
		// from 0, is the id given to SendGetBbsTree.
		int idUser[]=new int[]{0};
		BbsTree[] rets=JNIOMapLib.DbGetBbsTree(idUser);
		// A null database result counts as an empty tree and leaves trees empty.
		int realLen=rets!=null?rets.length:0;
		if(isReq){
			JNIOmClient.SendGetBbsTree(idUser[0]);
		}
		ListItem parnet=null;
		for(int i=0;i<realLen;i++){
			BbsTree bt=rets[i];
			ListItem tn=new ListItem(bt);
			// A row with nonzero pid goes under the most recently chosen parent, whichever id its
			// pid names; pid 0 rows, and rows seen before any parent is chosen, become top-level.
			if(rets[i].pid!=0&&parnet!=null)parnet.addChild(tn);
			else trees.add(tn);
			// A row becomes the parent only when the next row's pid equals its id. Example: rows
			// (id 1, pid 0), (id 2, pid 1), (id 3, pid 1): row 1 is added at top level and chosen,
			// then rows 2 and 3 both go under it, since row 3's pid 1 is not 2 and the parent
			// stays row 1.
			if(i<realLen-1&&rets[i+1].pid==rets[i].id){
				parnet=tn;
			}
		}
		// The adapter and onItemClick both index trees by row position, so the list must be in its
		// final form after this call.
		ListItem.flatten(trees);
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onActivityResult(int 
			requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		ViewUtil.handleActivityResult(this, requestCode,resultCode, data);
	}
	@Override
	public void onClick(View v) {
		if(v==leftButton){
			finish();
		}else if(v==rightButton){
			ViewUtil.close(this,null);
		}else if(v==toolLeftButton){
			// The points screen needs a logged-in user; when checkLogin returns false nothing is
			// started.
			if(!oFun.checkLogin(this, null, null))return;
			Intent intent=new Intent(ForumActivity.this,UserBbsInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putLong("lVaue_idUser", JNIOmClient.GetUserInfo(false).id);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v==toolRightButton){	
			// The cache is cleared only when the dialog calls this listener, and the list is not
			// reloaded afterwards.
			DialogInterface.OnClickListener clearClickListener= (d,w)->JNIOMapLib.DbCleanBbsCache();
			oFun.showConfirmDialog(this,StringRes.translate("清空缓冲"),
					StringRes.translate("社区缓冲采用了增量下载技术，每次只下载有更新的帖子以提高下载速度。您可以每隔一段时间清空缓冲以减少磁盘占用空间\n\n是否要现在清除社区缓冲？"),
					clearClickListener);
		}
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If app init fails, onCreate returns before any view or adapter exists, so nothing else
		// here is set up.
		if(!AppContext.checkInit(this))return;
		AppSettings.forumFlag=0;
		
		setContentView(R.layout.list_title_tool_bar);
		titleText=(TextView)findViewById(R.id.textView_tTitle);
		leftButton=(Button)findViewById(R.id.btn_titleLeft);
		rightButton=(Button)findViewById(R.id.btn_titleRight);
		listView=(ListView)findViewById(R.id.listView_l);
		LinearLayout llToolbar=(LinearLayout)findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
		toolLeftButton=(Button)findViewById(R.id.btn_toolLeft);
		toolRightButton=(Button)findViewById(R.id.btn_toolRight);
		setLabels();
		ViewUtil.setVisibility(rightButton,View.VISIBLE);
		 leftButton.setOnClickListener(this);	
		 rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		ViewUtil.setVisibility(toolRightButton,View.VISIBLE);
		toolLeftButton.setOnClickListener(this);
		toolRightButton.setOnClickListener(this);
		// Must come before reloadBbsTree, which calls notifyDataSetChanged on this adapter.
		adapter=new BbsTreeAdapter(this, R.layout.item_img_text_menu, trees,AppContext.treeIcons);		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);		
		// Undone with the same arguments in onDestroy, so command 102 stops reaching this activity
		// once it is destroyed.
		OmCmdCallback.SetCmdCallback(102,true,0,this);
		reloadBbsTree(true);
		
		
	}


    @Override
	protected void onDestroy() {
    	OmCmdCallback.SetCmdCallback(102,false,0,this);
    	
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent!=listView)return;
		// Position indexes trees directly, which lines up because the adapter is built over the
		// same list.
		ListItem item=trees.get(position);
		
		if(item.hasChildren()){
			ListItem.toggle(trees, position,0x3);
			adapter.notifyDataSetChanged();
			return;
		}
		BbsTree tree=(BbsTree)item.data;
		// Leaf rows whose id is 0 or below do nothing.
		if(tree.id>0){
			Bundle bundle=new Bundle();
			bundle.putSerializable("bbsTree", tree);
			ViewUtil.startActivity(ForumActivity.this, BbsTitleActivity.class,bundle);
		
		}
	}
	@Override
	public void onCmdReceived(CmdEvent cmd) {
		reloadBbsTree(false);
		
		
	}
	 
	
	void setLabels(){
		ViewUtil.setText(titleText, StringRes.translate("社区"));
		ViewUtil.setText(rightButton, StringRes.translate("关闭"));
		ViewUtil.setText(toolLeftButton, StringRes.translate("我的积分"));
		ViewUtil.setText(toolRightButton, StringRes.translate("清空缓冲"));
	}

	/**
	 * Renders rows of the shared trees list, indenting each by its depth and marking rows with
	 * children with an open or closed icon.
	 */
	class BbsTreeAdapter extends ArrayAdapter<ListItem>{
		LayoutInflater inflater;
		int layoutId;
		List<ListItem>items;
		Bitmap[] icons;
		public BbsTreeAdapter(Context context,int textViewResourceId,List<ListItem> objects,Bitmap[]pics) {
			super(context, textViewResourceId,objects);
			inflater=LayoutInflater.from(context);
			layoutId=textViewResourceId;
			items=objects;
			icons=pics;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field below is set again so a reused row keeps
			// no stale state.
			if(convertView==null){
				convertView=inflater.inflate(layoutId,null);
			}
			LinearLayout ll=(LinearLayout)convertView.findViewById(R.id.linearLayout_item);
			TextView textView=(TextView)convertView.findViewById(R.id.textView_text);
			ImageView imagePic=(ImageView)convertView.findViewById(R.id.imageView_pic);
			ImageView imageAction=(ImageView)convertView.findViewById(R.id.imageView_action);
			ListItem item=items.get(position);
			int lLevel=item.getLevel();
			LinearLayout.LayoutParams prams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);	 
			// Indent is 30 pixels per level; for example, level 2 gets a 60-pixel left margin.
			prams.setMargins(lLevel*30,0, 0, 0);
			ll.setLayoutParams(prams);
	
			// icons needs at least two bitmaps: index 1 for an expanded row with children, index 0
			// otherwise.
			if(item.hasChildren()){
				ViewUtil.setText(textView,StringUtil.toText(((BbsTree)item.data).strTitle));
				if(item.isExpanded()){
					imagePic.setImageBitmap(icons[1]);//标示自己已打开
				}else{
					imagePic.setImageBitmap(icons[0]);//标示属于目录
				}
				ViewUtil.setVisibility(imagePic,View.VISIBLE);
			}else{
				ViewUtil.setText(textView,StringUtil.toText(((BbsTree)item.data).strTitle));
				imagePic.setImageBitmap(icons[0]);
				// INVISIBLE rather than GONE keeps the icon's space, so leaf text lines up with
				// folder text at the same level.
				ViewUtil.setVisibility(imagePic,View.INVISIBLE);
			}
			ViewUtil.setVisibility(imageAction,View.GONE);
				
			
			return convertView;
		}
	}
}
