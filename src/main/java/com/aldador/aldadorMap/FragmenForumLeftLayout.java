/*
 * Fragment version of the forum board tree, used as the left pane of the two-pane forum screen.
 * onCreateView inflates the list-and-toolbar layout, builds the adapter over trees, registers for
 * command 102 and calls reloadBbsTree(true). Each command 102 reloads from the database and may
 * click the first row through the host's static leftListView. trees and adapter are public so the
 * host can toggle rows and refresh the list itself. The toolbar buttons open the user's points
 * screen and clear the forum cache.
 */
package com.aldador.aldadorMap;

import android.app.Fragment;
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

public class FragmenForumLeftLayout extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener,CmdCallbackListener{
	Button leftButton;
	TextView titleText;
	ListView listView;
	Button toolLeftButton;
	Button toolRightButton;
	/**
	 * Shared with the host, which indexes it by the position of taps on the same list, so it must
	 * stay in the order the adapter shows.
	 */
	public ArrayList<ListItem>trees=new ArrayList<ListItem>();
	public ForumLeftTreeAdapter adapter=null;
	void setLabels(){
		ViewUtil.setText(titleText, StringRes.translate("社区"));
		ViewUtil.setText(toolLeftButton, StringRes.translate("我的积分"));
		ViewUtil.setText(toolRightButton, StringRes.translate("清空缓冲"));
	}
	/**
	 * Rows with nonzero pid go under the row most recently chosen as parent; a row is chosen when
	 * the next row's pid equals its id.
	 */
	public void reloadBbsTree(boolean isReq){	 
		trees.clear();
		// Slot 0 of this one-element array, starting at 0, is whatever DbGetBbsTree leaves there
		// and is what SendGetBbsTree is given.
		int idUser[]=new int[]{0};
		BbsTree[] rets=JNIOMapLib.DbGetBbsTree(idUser);
		// A null database result leaves trees empty, which also stops the automatic first-row
		// click in onCmdReceived.
		int realLen=rets!=null?rets.length:0;
		// Only the first load sends a request; onCmdReceived passes false so a reply does not send
		// another.
		if(isReq){
			JNIOmClient.SendGetBbsTree(idUser[0]);
		}
		ListItem parnet=null;
		for(int i=0;i<realLen;i++){
			BbsTree bt=rets[i];
			ListItem tn=new ListItem(bt);
			if(rets[i].pid!=0&&parnet!=null)parnet.addChild(tn);
			else trees.add(tn);
			if(i<realLen-1&&rets[i+1].pid==rets[i].id){
				parnet=tn;
			}
		}
		ListItem.flatten(trees);
		// adapter must already exist; onCreateView creates it before the first reload.
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		if(v==leftButton){
			// This button closes the whole host activity, not only this fragment.
			getActivity().finish();
		}else if(v==toolLeftButton){
			if(!oFun.checkLogin(getActivity(), null, null))return;
			Intent intent=new Intent(getActivity(),UserBbsInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putLong("lVaue_idUser", JNIOmClient.GetUserInfo(false).id);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v==toolRightButton){	
			// Runs DbCleanBbsCache only when the dialog calls it; the tree is not reloaded
			// afterwards.
			DialogInterface.OnClickListener clearClickListener= (d,w)->JNIOMapLib.DbCleanBbsCache();
			oFun.showConfirmDialog(getActivity(),StringRes.translate("清空缓冲"),
					StringRes.translate("社区缓冲采用了增量下载技术，每次只下载有更新的帖子以提高下载速度。您可以每隔一段时间清空缓冲以减少磁盘占用空间\n\n是否要现在清除社区缓冲？"),
					clearClickListener);
		}
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		View view= inflater.inflate(R.layout.list_title_tool_bar, container,false);
		// When init fails this returns null after inflating, so the fragment has no view and none
		// of its fields are set.
		if(!AppContext.checkInit(getActivity()))return null;
		AppSettings.forumFlag=0;
		titleText=(TextView)view.findViewById(R.id.textView_tTitle);
		leftButton=(Button)view.findViewById(R.id.btn_titleLeft);
		// The right title button is looked up but gets no listener or label here.
		Button rightButton=(Button)view.findViewById(R.id.btn_titleRight);
		listView=(ListView)view.findViewById(R.id.listView_l);
		LinearLayout llToolbar=(LinearLayout)view.findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
		toolLeftButton=(Button)view.findViewById(R.id.btn_toolLeft);
		toolRightButton=(Button)view.findViewById(R.id.btn_toolRight);
		setLabels();

		leftButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		ViewUtil.setVisibility(toolRightButton,View.VISIBLE);
		toolLeftButton.setOnClickListener(this);
		toolRightButton.setOnClickListener(this);
		adapter=new ForumLeftTreeAdapter(getActivity(), R.layout.item_img_text_menu, trees,AppContext.treeIcons);		
		listView.setAdapter(adapter);
		// When hosted by FragmentForumActivity, that activity's onCreate later sets itself as this
		// list's item listener, replacing this one, so taps there go to the host's onItemClick.
		listView.setOnItemClickListener(this);		
		// Undone with the same arguments in onDestroy, so command 102 stops reaching this fragment
		// once it is destroyed.
		OmCmdCallback.SetCmdCallback(102,true,0,this);
		reloadBbsTree(true);
		
		return view;		
	}
    @Override
	public void onDestroy() {
    	OmCmdCallback.SetCmdCallback(102,false,0,this);
    	
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows with children only expand or collapse; leaf rows with a positive id open
		// BbsTitleActivity, and other leaves do nothing.
		if(parent!=listView)return;
		ListItem item=trees.get(position);
		
		if(item.hasChildren()){
			ListItem.toggle(trees, position,0x3);
			adapter.notifyDataSetChanged();
			return;
		}
		BbsTree tree=(BbsTree)item.data;
		if(tree.id>0){
			Bundle bundle=new Bundle();
			bundle.putSerializable("bbsTree", tree);
			ViewUtil.startActivity(getActivity(), BbsTitleActivity.class,bundle);
		
		}
	}
	/**
	 * Same row rendering as the single-screen list: 30 pixels of indent per level, icons[1] for an
	 * expanded row with children, icons[0] for a collapsed one, and an invisible but space-keeping
	 * icon on leaves.
	 */
	class ForumLeftTreeAdapter extends ArrayAdapter<ListItem>{
		LayoutInflater inflater;
		int layoutId;
		List<ListItem>items;
		Bitmap[] icons;
		public ForumLeftTreeAdapter(Context context,int textViewResourceId,List<ListItem> objects,Bitmap[]pics) {
			super(context, textViewResourceId,objects);
			inflater=LayoutInflater.from(context);
			layoutId=textViewResourceId;
			items=objects;
			icons=pics;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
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
			prams.setMargins(lLevel*30,0, 0, 0);
			ll.setLayoutParams(prams);
	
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
				ViewUtil.setVisibility(imagePic,View.INVISIBLE);
			}
			ViewUtil.setVisibility(imageAction,View.GONE);
				
			
			return convertView;
		}
	}

	@Override
	public void onCmdReceived(CmdEvent cmd) {
		reloadBbsTree(false);
        // Runs on every command 102. It reloads from the database, then clicks row 0 through the
        // host's static list unless the tree is empty or the launching intent carries both bbsTitle
        // and bbsTree. If row 0 has children, that click only expands or collapses it.
        Bundle bundle=getActivity().getIntent().getExtras();
        
        // bundle comes from the host activity's launching intent, whose bbsTree extra the host's
        // onItemClick removes when a leaf is chosen.
        if(	!trees.isEmpty()&&(bundle==null||bundle.getSerializable("bbsTitle")==null||bundle.getSerializable("bbsTree")==null)){//默认第一个社区
        	FragmentForumActivity.leftListView.performItemClick(
				 FragmentForumActivity.leftListView.getChildAt(0),0, FragmentForumActivity.leftListView.getItemIdAtPosition(0));
        }  
		
	} 
}
