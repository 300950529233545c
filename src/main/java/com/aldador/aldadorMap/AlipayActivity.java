/*
 * Builds a purchase form where the user chooses between buying a currency amount or a VIP level
 * with a duration, then obtains an order and submits it for payment over HTTP. Pressing the buy
 * button sends a native request and shows a wait dialog tied to command 284. onCommandResult
 * receives the resulting BuyObFromAlipay, unregisters the 284 callback and starts PayOrderThread
 * with this activity. submitOrder posts the order fields to the payment endpoint and passes the
 * response text, or a failure message, to ResultHandler through sendResult. Picker results come
 * back through onActivityResult into buyType, levelIndex and timeIndex, and a change of buyType
 * rebuilds the list.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringUtil;
import com.aldador.aldadorLib.WaitDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

//充值界面
public class AlipayActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,CmdListener,DialogDismissListener{
	/**
	 * 0 means a currency amount and any other value means VIP. It is read from the intent extra
	 * "iAlipayBuyType" and later replaced by the content picker's chosen value.
	 */
	int buyType=0;
	/**
	 * Amount prefilled in the amount input dialog.
	 */
	int defaultOb=1000;
	/**
	 * 1-based, while the picker row stores it 0-based as selIndex. Choosing the third entry
	 * returns nItem 2, so levelIndex becomes 3 (VIP3).
	 */
	int levelIndex=1;
	/**
	 * 1-based number of years, kept in step with its picker row the same way as levelIndex.
	 */
	int timeIndex=1;
	TextView titleView;
	Button leftButton;
	Button rightButton;
	ListView listView;
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ItemListAdapter adapter = null;
	/**
	 * Set from the 284 command result before startPayOrder runs, because submitOrder reads every
	 * field of it.
	 */
	BuyObFromAlipay buyInfo=null;
	/**
	 * Kept in a field so cancelOrder can abort a request that is still in flight.
	 */
	private HttpPost httpPost = null;
	/**
	 * iCmd is the command the dialog waits for, and iData is 0 until an order arrives and 1 after
	 * it.
	 */
	WaitDialog waitDialog=null;
	/**
	 * Created at the end of onCreate, so sendResult drops any message sent before then.
	 */
	ResultHandler resultHandler=null;
	/**
	 * Returns false and finishes the activity when the intent has no extras, so onCreate stops
	 * before any view is set up. A missing key gives buyType 0.
	 */
	boolean readBuyType()
	{
		boolean ret=false;
		Bundle bundle=this.getIntent().getExtras();
		if(bundle==null){
			DebugLog.logError(this,"InitBundleData bundle == null");
			finish();
			return ret;
		}
		buyType=bundle.getInt("iAlipayBuyType", 0);
		ret=true;
		return ret;
	}
	void setButtonTexts() 
	{
		ViewUtil.setText(this.titleView, StringUtil.getLangText("UTF8_ALIPAY"));
		ViewUtil.setText(this.leftButton, StringUtil.getLangText("UTF8_BACK"));
		ViewUtil.setText(this.rightButton,StringUtil.getLangText("UTF8_BUY"));
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!readBuyType()) {
			return;
		}
        setContentView(R.layout.list_title_bar);
        this.titleView = (TextView) this.findViewById(R.id.textView_tTitle);
		this.leftButton = (Button) this.findViewById(R.id.btn_titleLeft);
		this.rightButton = (Button) this.findViewById(R.id.btn_titleRight);
		this.listView = (ListView) this.findViewById(R.id.listView_l);
        setButtonTexts();
        ViewUtil.setVisibility(this.rightButton, View.VISIBLE);
		this.leftButton.setOnClickListener(this);
		this.rightButton.setOnClickListener(this);
		this.listView.setOnItemClickListener(this);
        this.adapter = new ItemListAdapter(this, items);
		this.listView.setAdapter(this.adapter);
        buildItems();
        resultHandler=new ResultHandler(this);
	}
    @Override
    public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Only rows of item type 2 (the amount row) open the input dialog, prefilled with defaultOb as
	 * decimal text. Other rows are ignored.
	 */
	void promptObNumber(ListItem li) 
	{
		int saveValue=li.itemType;
		if(saveValue==2)  //奥币数量
		{
			String strDefName = StringUtil.format("%d", defaultOb);
			InputDialogUtil.showInput(this, new ObInputListener(this, saveValue, li), li.text, StringUtil.getLangText("UTF8_PLEASE_ENTER")+":", strDefName, null, null, false); 
		}
	}
	/**
	 * Rebuilds the rows from scratch: an empty placeholder with id -1, then the content picker (id
	 * 1), then either the VIP level (id 3) and duration (id 4) pickers or the amount row (id 2),
	 * depending on the content picker's value.
	 */
	public void buildItems()
	{
		items.clear();
		ArrayList<String> textArr = new ArrayList<String>();
        ArrayList<Integer> valueArr = new ArrayList<Integer>();

        ListItem li=null;
		li=new ListItem("", -1);
		this.items.add(li);
		li=new ListItem(StringUtil.getLangText("UTF8_BUY_CONTENT"),1);
		li.viewFlags=112;
		textArr.add(StringUtil.getLangText("UTF8_OB"));valueArr.add(0);
		textArr.add(StringUtil.getLangText("VIP"));valueArr.add(1);
		li.textList=textArr;
		li.valueList=valueArr;
		li.selectValue(buyType, 0);
		li.refresh();
		this.items.add(li);
        // A selected value of 0 means a currency amount, so only the amount row follows; any other
        // value adds the level and duration rows.
        if(li.getSelectedValue() != 0)
        {
        	li=new ListItem(StringUtil.getLangText("UTF8_BUY_LEVEL"),3);
    		li.viewFlags=112;
    		ArrayList<String> levelText = new ArrayList<String>();
    		for(int i=1;i<=9;i++)
    		{
    			levelText.add(StringUtil.format("VIP%d", i));
    		}
    		// levelIndex 1 gives selIndex 0, which shows "VIP1".
    		li.selIndex=levelIndex-1;
    		li.textList=levelText;
    		li.refresh();
    		this.items.add(li);
            li=new ListItem(StringUtil.getLangText("UTF8_BUY_TIME"),4);
    		li.viewFlags=112;
    		ArrayList<String> timeText = new ArrayList<String>();
    		for(int i=1;i<=5;i++)
    		{
    			timeText.add(StringUtil.format("%d%s", i,StringUtil.getLangTextRaw("UTF8_YEAR")));
    		}
    		li.selIndex=timeIndex-1;
    		li.textList=timeText;
    		li.refresh();
    		this.items.add(li);
        }
        else
        {
        	li=new ObNumberItem(this,StringUtil.getLangText("UTF8_OB_NUMBER"), 2);
        	li.viewFlags = 112;
    		li.refresh();
    		this.items.add(li);
        }
        this.adapter.notifyDataSetChanged();
	}
	/**
	 * Unregisters command 284 so its results stop arriving here, and aborts any pending HTTP post.
	 */
	@Override
	protected void onDestroy()
	{
		// 284: Alipay order result command
		OmCmdCallback.SetCmdCallback(284, false, 0, this);
		cancelOrder();
		super.onDestroy();
	}
	
	/**
	 * Blocks on the network, so it has to run off the UI thread. Success sends status 1 with the
	 * response body. A null response or an exception sends -1 with a failure text, but only while
	 * waitDialog is non-null.
	 */
	public void submitOrder()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("WIDseller_email","seller@shop.example"));
		params.add(new BasicNameValuePair("WIDout_trade_no", StringUtil.format("%d", buyInfo.idOrder)));
		String strSubject;
		// Amounts of 10 or more are treated as currency and smaller values as a VIP level. iOb 500
		// gives the recharge subject, and iOb 3 gives the Vip3 service subject.
		if(buyInfo.iOb>= 10)
		{
			strSubject=StringUtil.format("用户[%d]充值%d奥币", buyInfo.idBuyForUser,buyInfo.iOb);
		}
		else
		{
			strSubject=StringUtil.format("用户[%d]购买Vip%d服务", buyInfo.idBuyForUser,buyInfo.iOb);
		}
		
		params.add(new BasicNameValuePair("WIDsubject",strSubject));
		// The total fee is the whole-yuan amount, written as plain decimal text.
		params.add(new BasicNameValuePair("WIDtotal_fee",StringUtil.format("%d", buyInfo.iBuyYuan)));
		URI url=URI.create("https://pay.example/m/alipay/alipayapi.php");
		httpPost = new HttpPost();
		httpPost.setURI(url);
		DefaultHttpClient httpClient = new DefaultHttpClient(); 
        try{
        	httpPost.setEntity(new UrlEncodedFormEntity(params));
            HttpResponse response = httpClient.execute(httpPost);
            if (response != null) 
            {      
                InputStream in = response.getEntity().getContent(); 
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer buf = new StringBuffer();
                // The lines are joined without separators, so the result passed on is a single
                // string.
                for (;;) {
                   String line = reader.readLine();
                   if (null == line) {
                      break;
                   }
                   buf.append(line);
                }
               sendResult(1, buf.toString());
           }
           else if (waitDialog  != null)
           {
        	   sendResult(-1, StringUtil.getLangText("UTF8_GET_INFO_FROM_SERVER_FAILS"));
           }
        } catch (Exception e) {
                 if (waitDialog != null) 
                 {
                	 sendResult(-1, StringUtil.getLangText("UTF8_GET_INFO_FROM_SERVER_FAILS"));
                 }
        }
	}
	
	public void startPayOrder()
	{
		Thread t = new PayOrderThread(AlipayActivity.this);
		t.start();
	}

	/**
	 * Aborting makes a blocked execute in the worker fail into its catch branch. Clearing the
	 * field means a second call does nothing.
	 */
	public void cancelOrder()
	{
		if (httpPost != null)
		{
			httpPost.abort();
			httpPost = null;
		}
	}
	/**
	 * Every message uses what 1. arg1 carries the status (1 ok, -1 failed) and obj carries the
	 * text.
	 */
	public void sendResult(int arg1,String obj) 
	{
		Message m = Message.obtain();
		m.what = 1;
		m.arg1 = arg1;
		m.obj = obj;
		if(resultHandler!=null)
		{
			resultHandler.sendMessage(m);
		}
	}
	/**
	 * nSelect is the index of the chosen entry and iData is the row's index in items. Code 1
	 * rebuilds the whole list because a content change alters which rows exist, while codes 3 and
	 * 4 only update the chosen row's selection.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >=0 ) return;
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data); if(bundle == null) return;
		switch(requestCode) 
		{
		case 1:
		case 3:
		case 4:
			{
				int nItem = bundle.getInt("nSelect");
				int iData = bundle.getInt("iData");
				ListItem li = this.items.get(iData);
				if(requestCode==1)
				{
					this.buyType = (Integer)li.valueList.get(nItem);
					this.buildItems();
				}
				else
				{
					if(requestCode==3)
					{
						levelIndex=nItem+1;
					}
					else if(requestCode==4)
					{
						timeIndex=nItem+1;
					}
					li.selIndex=nItem;
					li.refresh();
					this.adapter.notifyDataSetChanged();
				}
			}
			break;
			
		}
	}
	@Override
	public void onClick(View v) 
	{
		if(v == this.leftButton)
		{
			this.finish(); return;
		}
		else if(v == this.rightButton)
		{
			// Sends the native order request with the fixed arguments 10002 and 100; the reply is
			// handled as command 284. iData 0 marks that no order has arrived yet.
			JNIOmClient.SendBuyObFromAlipay(10002, 100);
			waitDialog = DialogUtil.showWaitDialog(this, 284, null, true);
			waitDialog.iData = 0;
			return;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dispatches on the row id: 1, 3 and 4 open a single-choice picker, 2 opens the amount
		// input, and the placeholder (-1) does nothing.
		if(parent != this.listView) return;
		ListItem li = this.items.get(position);
		if(li == null) return;
		int saveValue = li.id;
		StringUtil.markUsed(saveValue);
		switch(saveValue)
		{
		case 1:
		case 3:
		case 4:
			SingleCheckActivity.startForItem(this, position, li);
			break;
		case 2:
			promptObNumber(li);
			break;
		}
	}
	/**
	 * For any command other than 284, the wait dialog is offered the chance to close. For 284, in
	 * order: an error shows a timeout message, null data shows a failure message, a dialog waiting
	 * for a different command shows an unknown error with that command number, and a non-negative
	 * subId starts payment.
	 */
	@Override
	public void onCommandResult(CmdMessage msg) {
		int msgID = msg.msgId;	
		int subID = msg.subId;
		int error = msg.err;

		if(msgID != 284 && this.waitDialog  != null) 
		{
			if (this.waitDialog.closeForCmd(msgID, this))
			{
				this.waitDialog = null;
			}
		}
		switch(msgID)
		{
		case 284:
			{
				if (error != 0)
				{
					DialogUtil.showMessage(this, null, StringUtil.getLangText("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"));
				}
                else if (msg.data == null)
                {
                    DialogUtil.showMessage(this, null, StringUtil.getLangText("UTF8_GET_INFO_FROM_SERVER_FAILS"));
                    
                }
                else
                {
					if(this.waitDialog.iCmd != msgID)
					{
						DialogUtil.showMessage(this, null, StringUtil.getLangTextFmt("UTF8_FMT_UNKNOWN_ERR_D",this.waitDialog.iCmd));
					}
					else if (subID >= 0 && msg.data != null)
					{
						// Unregistering stops further 284 results while payment runs, and iData 1
						// tells onDialogDismiss that an order was received.
						OmCmdCallback.SetCmdCallback(msgID, false, 0, this); 
						waitDialog.iData = 1; 
						buyInfo=(BuyObFromAlipay)msg.data;
						startPayOrder();
					}
                    else
                    {
                    	waitDialog.closeForCmd(msgID, this);
                    	waitDialog = null;
                    }
				}
				
			}
			break;
		}
	}
	/**
	 * Returns true only when the dismissed dialog is the wait dialog. If an order was already
	 * received for command 284, it dismisses that dialog explicitly. It always clears the
	 * reference so later command results skip it.
	 */
	@Override
	public boolean onDialogDismiss(AlertDialog dialog) 
	{
		boolean ret=true;
		if(this.waitDialog == dialog) {
			if(this.waitDialog.iCmd == 284 && this.waitDialog.iData == 1)
			{
				this.waitDialog.dismiss();
			}
			this.waitDialog = null;
		} 
		else 
		{
			ret=false;
		}
		return ret;
	}
}
