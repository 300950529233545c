/*
 * Shows a note either as a web page loaded from a URL or as HTML run through a native template
 * lookup, and lets the user edit that HTML source and send it back to the caller. onCreate reads
 * the launch extras with InitBundleData, wires up the views and calls loadContent, which fills
 * strTemplate, strFirstPage and bIsTemplate, and those fields decide which JavaScript bridges get
 * registered. The radio group switches between the rendered page and a source editor, using
 * strHtml to carry text between them. Insert buttons open pickers or dialogs, and their results
 * come back through onActivityResult and are spliced in at the cursor by insertHtml. File-chooser
 * requests from the page share the static FileChooserWebChromeClient.filePathCallback, which each
 * result path answers and then sets to null.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.StringUtil;
import com.aldador.aldadorLib.ThreadUtil;

import compat.PermissionUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 @brief 显示网页
 */
@SuppressLint("SdCardPath")
public class WebActivity extends BaseActivity  implements View.OnClickListener {

	/**
	 * Keys read by InitBundleData; the aliases below hold the same strings, so an extra put under
	 * any alias is read as the original key.
	 */
	public static String EXTRA_PARTNER_MODE = "iMapPartners";
	public static String EXTRA_ENABLE_JS = "bEnableJs";
	public static String EXTRA_RES_SHOW_PAY = "bResShowPay";//是否显示充值
	public static String EXTRA_FINISH_MAIN = "bFinishMain";
	public static String EXTRA_TITLE = "strTitle";
	public static String EXTRA_HTML = "strHtml";
	public static String EXTRA_JSON_CFG = "strJsonCfg";
	public static String EXTRA_LOAD_IN_PAGE = "bLoadInPage";
	public static String EXTRA_NO_GET_TITLE = "bNoGetTitelForWeb";
	public static String EXTRA_URL = "url";
	public static String KEY_URL = EXTRA_URL;
	public static String KEY_CONTENT = EXTRA_HTML, EXTRA_CONTENT = EXTRA_HTML, EXTRA_COMMENT = EXTRA_HTML, CONTENT_KEY = EXTRA_HTML, contentKey = EXTRA_HTML, EXTRA_TEXT = EXTRA_HTML;
	public static String EXTRA_INIT_JSON = EXTRA_JSON_CFG, KEY_INIT_JSON = EXTRA_JSON_CFG, initJsonKey = EXTRA_JSON_CFG;
	/**
	 * Every alias here equals EXTRA_ENABLE_JS, so an extra set under KEY_SHOW_TITLE or
	 * KEY_ALLOW_BACK is read into bEnableJs.
	 */
	public static String KEY_FLAG = EXTRA_ENABLE_JS, EXTRA_FLAG = EXTRA_ENABLE_JS, EXTRA_OPTION = EXTRA_ENABLE_JS, KEY_SHOW_TITLE = EXTRA_ENABLE_JS, EXTRA_SHOW_TITLE = EXTRA_ENABLE_JS, KEY_SHOW_TITLE_BAR = EXTRA_ENABLE_JS, KEY_ALLOW_BACK = EXTRA_ENABLE_JS;
	
	ProgressBar progressBar;
	RadioGroup radioGroup;
	RadioButton wrb0;
	RadioButton wrb1;
	LinearLayout myLinearLayout_btns;
	ImageButton btn_addUrl;
	ImageButton btn_addAttrImg;
	ImageButton btn_addNetImg;
	ImageButton btn_addLocalImg;
	ImageButton btn_addAttrAssociation;
	TextView txt_addAttrImg;
	TextView txt_addUrl;
	TextView txt_addNetImg;
	TextView txt_addLocalImg;
	TextView txt_addAttrAssociation;
	EditText editCode;
	Toolbar toolbar;
	TextView textView_tTitle;
	Button btn_titleRight;
	Button btn_titleRight2;
	WebView webView;
	/**
	 * postMessage branches on this value: 1 handles a token and 2 opens a settings screen; any
	 * other value is ignored there.
	 */
	int partnerMode = 0; // 自定义模式
	boolean bEnableJs;	//是否支持JS
	boolean bResShowPay; //是否显示充值
	boolean bFinishMain; //关闭时是否带结果返回
	String strHtml = null;
	String strJsonCfg = null;
	String strTitle = null;
	/**
	 * Set by loadContent when the native lookup gives a template; while it is null the save button
	 * only shows an error.
	 */
	String strTemplate = null;
	String strTmName = null;
	/**
	 * Passed to the page's ov_load by onPageFinished and then set to null, so each value is sent
	 * once.
	 */
	String strFirstPage = null;
	boolean bLoadInPage = false;
	/**
	 * Becomes true in onPageFinished; saving is refused until then.
	 */
	boolean bPageLoaded = false; // 页面是否加载完毕
	boolean bIsTemplate = false; // 是否为模板模式
	boolean bNoGetTitelForWeb = false;
	/**
	 * Set by any overridden link load; onBackPressed walks web history only once this is true.
	 */
	boolean bNavigated = false;
	String m_strUrl = null;
	
	/**
	 * True while the source editor is shown; it decides whether save takes the editor text or asks
	 * the page.
	 */
	boolean bEditSourceMode = false;
	/**
	 * Called by the download listener below; only the URL is passed on.
	 */
	private void downloadFile(String url) {
		AppUiUtil.downloadUrl(this, url, true);
	}
    /**
     * userAgent, content disposition, MIME type and length are all ignored; a download is
     * identified by its URL alone.
     */
    private final class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			downloadFile(url);
		}
    }
    /**
     * Used by loadContent to show non-HTML notes as plain text; null gives "". For example "a<b"
     * becomes "a&lt;b" and a tab becomes two &nbsp; entities.
     */
    public static String escapeXml(String str)
    {
		if (null == str) {
			return "";
		}
		// The ampersand must go first: if "<" were replaced earlier, the "&" in "&lt;" would then
		// become "&amp;lt;".
		str = str.replace("&", "&amp;");
		str = str.replace("-", ""); // 去除-
		str = str.replace("'", "&apos;");
		str = str.replace("\"", "&quot;");
		str = str.replace("\t", "&nbsp;&nbsp;");
		str = str.replace("<", "&lt;");
		str = str.replace(">", "&gt;");
		return str;
    }
	/**
	 * Both fields must be non-empty, otherwise a message is shown and nothing is inserted. The
	 * name is inserted as given, without escaping.
	 */
	private void insertLink(String urlWeb, String name) {
		if (urlWeb.length() <= 0) {
			AppUiUtil.showMessage(this, StringUtil.format("%s%s", StringUtil.getLabel("UTF8_WEBSITE"), StringUtil.getStr("UTF8_CANNOT_BE_EMPTY")));
			return;
		}
		if (name.length() <= 0) {
			AppUiUtil.showMessage(this, StringUtil.format("%s%s", StringUtil.getLabel("UTF8_NAME"), StringUtil.getStr("UTF8_CANNOT_BE_EMPTY")));
			return;
		}
		if (!urlWeb.contains("://")) {
			urlWeb = StringUtil.format("%s%s", "http://", urlWeb);
		}
		String sInsert = StringUtil.format("<a href=\"%s\" >%s</a>", urlWeb, name);
		insertHtml(sInsert);
	}
	
	/**
	 * Same checks as insertLink, but only the URL is needed and an img tag is built from it.
	 */
	private void insertImage(String url) {
		if (url.length() <= 0) {
			AppUiUtil.showMessage(this, StringUtil.format("%s%s", StringUtil.getLabel("UTF8_IMG_URL"), StringUtil.getStr("UTF8_CANNOT_BE_EMPTY")));
			return;
		}
		if (!url.contains("://")) {
			url = StringUtil.format("%s%s", "http://", url);
		}
		String sInsert = StringUtil.format("<img src=\"%s\" />", url);
		insertHtml(sInsert);
	}

	// 在光标处插入html，光标无效时追加到末尾
	private void insertHtml(String sInsert) {
		// getSelectionStart gives -1 when the field has no cursor, which takes the append branch.
		int index = editCode.getSelectionStart();
		Editable edit = editCode.getEditableText();
		// An index equal to the length also appends; that gives the same text as inserting at the
		// end.
		if (index >= 0 && index < edit.length()) {
			edit.insert(index, sInsert);
		} else {
			edit.append(sInsert);
		}
	}
	
	/**
	 @brief 读取Bundle数据
	 */
	public boolean InitBundleData()
	{
		// Returning false makes onCreate finish at once. That happens with no extras, or when
		// neither a URL nor HTML is given; missing booleans read as false and the partner mode as
		// 0.
		Bundle b = this.getIntent().getExtras();
		if (b == null)
		{
			LogUtil.log(this, "InitBundleData " +"bundle == null");
			return false;
		}
		// Either key is enough. If both are set, loadContent uses the URL and ignores the HTML.
		this.m_strUrl = b.getString(EXTRA_URL);
		this.strHtml = b.getString(EXTRA_HTML);
		if (this.strHtml == null && null == this.m_strUrl) {
			LogUtil.log(this, "InitBundleData " +"strHtml == null");
			return false;
		} 
		
		this.strJsonCfg = b.getString(EXTRA_JSON_CFG);
		
		this.strTitle = b.getString(EXTRA_TITLE);
		
		this.partnerMode = b.getInt(EXTRA_PARTNER_MODE,0);

		bEnableJs = b.getBoolean(EXTRA_ENABLE_JS);
		bEnableJs = b.getBoolean(EXTRA_ENABLE_JS);
		bLoadInPage = b.getBoolean(WebActivity.EXTRA_LOAD_IN_PAGE);
		bNoGetTitelForWeb = b.getBoolean(EXTRA_NO_GET_TITLE);
		bResShowPay = b.getBoolean(EXTRA_RES_SHOW_PAY);
		bFinishMain = b.getBoolean(EXTRA_FINISH_MAIN);
		return true;
	}
	/**
	 * Fills in localized labels; the insert button row stays hidden until the radio group selects
	 * source editing.
	 */
	void BindTxtRes_web()
	{
		ViewUtil.setText(btn_titleRight, StringUtil.getStr("UTF8_SAVE"));
		ViewUtil.setText(btn_titleRight2, StringUtil.getStr("UTF8_CLOSE"));
		ViewUtil.setText(txt_addAttrImg, StringUtil.getStr("UTF8_ADD_ATTA_PIC"));
		ViewUtil.setText(txt_addUrl, StringUtil.getStr("UTF8_ADD_PAGE"));
		ViewUtil.setText(txt_addNetImg, StringUtil.getStr("UTF8_ADD_NET_PIC"));
		ViewUtil.setText(txt_addLocalImg, StringUtil.getStr("UTF8_ADD_LOCAL_PIC"));
		ViewUtil.setText(txt_addAttrAssociation, StringUtil.getStr("UTF8_ADD_ATTACMENT_LINK"));
		ViewUtil.setText(wrb0, StringUtil.getStr("UTF8_SHOW_HTML"));
		ViewUtil.setText(wrb1, StringUtil.getStr("UTF8_EDIT_SOURCE_CODE"));
		ViewUtil.setVisible(myLinearLayout_btns, View.GONE); // 默认为隐藏
    }
    
	/**
	 * With bFinishMain the activity returns a result with a null bundle; otherwise it just
	 * finishes.
	 */
	void closeOrBack()
    {
    	if(bFinishMain)
    	{
    		ViewUtil.finishWithResult(this, null);
    	}
    	else
    	{
			finish();
    	}
    }
    
	//点击返回导航按钮
    private void clickBack(View view) 
    { 
    	closeOrBack();
    } 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{

		// A cancelled result answers a pending page file chooser with null and stops. If no
		// chooser is pending, a cancel still goes through the branches below.
		if(resultCode==WebActivity.RESULT_CANCELED && FileChooserWebChromeClient.filePathCallback!=null)
		{
			FileChooserWebChromeClient.filePathCallback.onReceiveValue(null);
			FileChooserWebChromeClient.filePathCallback = null;
			return;
		}
		
		// Request 1 is the attachment picker started by btn_addAttrImg; when a page chooser is
		// also waiting, the picked path answers it here before the insert branch further down
		// runs.
		if(requestCode == 1 )
		{
			if(FileChooserWebChromeClient.filePathCallback!=null)
			{
				// A non-negative value means the helper has already handled the result, so neither
				// the chooser nor the editor is touched.
				int nRet = ViewUtil.consumeResult(this, requestCode, resultCode, intent);
				if(nRet >= 0 )
				{
					return;
				}
				Bundle b = ViewUtil.getResultBundle(resultCode, intent);
				if (b == null) {
					return;
				}
				String strPath = b.getString("strPath");
				// A missing or empty "strPath" gives the chooser null; otherwise it gets a single
				// file Uri.
				if(strPath==null || "".equals(strPath)){
					FileChooserWebChromeClient.filePathCallback.onReceiveValue(null);
	        	}else{
	        		Uri uri= Uri.fromFile(new File(strPath)) ;    		
	        		
	        		FileChooserWebChromeClient.filePathCallback.onReceiveValue(new Uri[]{uri});
	        	}
			}
			// Set to null even when no chooser was waiting, so the next page file request starts
			// with an empty slot.
			FileChooserWebChromeClient.filePathCallback = null;
		}else	if(requestCode == 21003  || requestCode == 21004 ) 
        { 		
			// Requests 21004 and 21003 are image results. 21004 reads "sImagePath" from the result
			// bundle, and 21003 is decoded by parseImageResult into the configured temp directory.
			if(FileChooserWebChromeClient.filePathCallback!=null)
			{
		    	String strPath = null;
		    	if(requestCode == 21004){
			    	Bundle b = ViewUtil.getResultBundle(resultCode, intent);
	    			if(b == null )
	    			{
	    				FileChooserWebChromeClient.filePathCallback.onReceiveValue(null);
	    				FileChooserWebChromeClient.filePathCallback = null;
	    				return;
	    			}
	    			strPath = b.getString("sImagePath");
		    	}
		    	
      			else{       				
    				// Records when the pick finished; btn_addLocalImg sets this field to 1 before
    				// opening the camera.
    				AppState.lastPickTime=System.currentTimeMillis();
      				String sRetPath[] = new String[1];
            		int iRet[] = new int[1];
            		AppUiUtil.parseImageResult(
            				this, requestCode, resultCode, intent, null,
            				sRetPath, AppConfig.config.tempDir, iRet,true);
            		// A null path becomes "" so the check below answers the chooser with null.
            		if (sRetPath[0] == null) {
            			sRetPath[0] = "";
            		}
            		strPath = sRetPath[0];		
      			}
	    		
				if(strPath==null || "".equals(strPath)){
					FileChooserWebChromeClient.filePathCallback.onReceiveValue(null);
	        	}else{
	        		Uri uri= Uri.fromFile(new File(strPath)) ;    		
	        		
	        		FileChooserWebChromeClient.filePathCallback.onReceiveValue(new Uri[]{uri});
	        	}
			}
			FileChooserWebChromeClient.filePathCallback = null;
		}
		// Second pass for request 1. The attachment's bytes are written to HGetTempPath(1), the
		// same directory loadContent passes to AppUiUtil.loadHtml, and a relative img tag naming
		// that file is inserted.
		if(requestCode == 1 )
        { 		 			
			Bundle b = ViewUtil.getResultBundle(resultCode, intent);
			if (b == null) {
				return;
			}
        	
        	long dataId = b.getLong("idData");
    		// UnlockSA is called below only after pData has been used for the write; on a null
    		// result the method returns earlier.
    		VcMapSignAttachment saData = JNIOMapSrv.GetMapSaData(dataId, true, false );
    		if (null == saData)
    		{
    			return;
    		}
		    			
    		String extName = ByteStringUtil.toStr(saData.strExtTypeName);
        	// The extension gets a leading dot: id 42 with "png" gives "omap_atta42.png", ".png"
        	// stays as it is, and an empty extension adds nothing.
        	if(!extName.isEmpty() && extName.indexOf(".") != 0)
        	{
        		extName = "." + extName;
        	}
			String name =   StringUtil.format("%s%d%s", "omap_atta",dataId,extName);
	    			
			String tmpPath = new File(JNIOSysDep.HGetTempPath(1), name).getPath();
			//本地没有相应的文件
			if(JNIOCommon.hIsFileExist(tmpPath) < 0 )
			{
				if(saData.nDataLen > 0 && saData.pData != 0)
					JNIOCommon.hwritefile(tmpPath , saData.pData, saData.nDataLen);
			}    
			
			JNIOMapSrv.UnlockSA();
			    							
			String sInsert = StringUtil.format("<img src=\"%s\"/>", name);
			insertHtml(sInsert);
		}
		else if(requestCode == 2 )
        { 		 

			// Request 2 inserts a button whose id is written as a quoted decimal string, the form
			// AttaJsBridge.ov_atta_open reads back with Long.parseLong.
			Bundle b = ViewUtil.getResultBundle(resultCode, intent);
			if (b == null) {
				return;
			}
			
			long idAttachment = b.getLong("idData");
			VcMapSignAttachment saAttachment = JNIOMapSrv.DbGetMapSaInfo(idAttachment);
    		if (null == saAttachment)
    		{
    			return;
    		}
    		    			
    		String sAttachmentName = ByteStringUtil.toStr(saAttachment.strName);
    		String sAttachmentExt = ByteStringUtil.toStr(saAttachment.strExtTypeName);
    		
			String sInsert = StringUtil.format("<button type=\"button\" onclick=\"ov_atta_open('%d')\">%s %s.%s</button>",
					idAttachment, StringUtil.getStr("UTF8_CLICK_OPEN"), sAttachmentName, sAttachmentExt);
			insertHtml(sInsert);
			// Only this branch copies the editor into strHtml right away; other inserts reach
			// strHtml when the radio group switches to the page view.
			this.strHtml = ViewUtil.getText(editCode);
		}	
        else if(requestCode == 21003 ) 
        { 		
        	// Request 21003 also reaches this branch after any chooser handling above. The image
        	// is stored as a new attachment, and NamedSaveMapSaBuf returns its id in idPhonePic.
        	if(ViewUtil.consumeResult(this, requestCode, resultCode, intent) >= 0)
    		{
    			return;
    		}
        	String strPath = null;	        	
        	
        	long idPhonePic[] = new long[1];
        	String sRetPath[] = new String[1];
    		int iRet[] = new int[1];
    		// A null result means no image was obtained, so nothing is inserted.
    		if (AppUiUtil.parseImageResult(
    				this, requestCode, resultCode, intent, null,
    				sRetPath, AppConfig.config.tempDir, iRet,true) == null) {
    			return;
    		}
	   			
    		if(JNIOCommon.NamedSaveMapSaBuf(ByteStringUtil.toBytes(sRetPath[0]), idPhonePic, 0, 0, true) < 0)
    		{
    			AppUiUtil.showMessage(this, StringUtil.getStr("UTF8_ATTACH_NO_EXIST")); 
    			return;
    		}
    		
    		String ext = JNIOCommon.GetPathNameExt(sRetPath[0]);
    		// GetPathNameExt returns the extension without a dot, so one is added: id 7 with "jpg"
    		// gives "omap_atta7.jpg".
    		strPath = StringUtil.format("%s%d%s", "omap_atta", idPhonePic[0], ext != null && !ext.isEmpty() ? "." + ext : "");
    		
    		String sInsert = StringUtil.format("<img src=\"%s\"/>", strPath);
    		
			insertHtml(sInsert);
        }
	}

	/**
	 * Back goes through web history only after an in-page navigation; otherwise it returns an
	 * empty result when bFinishMain is set, or closes normally.
	 */
	@Override
	public void onBackPressed() {
        //先判断能否返回上个页面
		if (webView.canGoBack() && bNavigated)
            webView.goBack();
       	else if(bFinishMain)
    	{
       		ViewUtil.finishWithResult(this, null);
       	}
        else
        	super.onBackPressed();  	
	}
	@Override
	public void onClick(View view)
	{
		// Save checks three gates in order: a template exists, the page has finished loading, and
		// the VIP check passes. Any failed gate shows a message or stops there.
		if (view == btn_titleRight)
		{
			if (null == strTemplate) {
				AppUiUtil.showMessage(this, StringUtil.getStr("UTF8_UNKNOWN_ERR"));
				return;
			}
			if (!bPageLoaded) {
				AppUiUtil.showMessage(this, StringUtil.getStr("UTF8_PAGE_LOAD_NO_FINISH"));
				return;
			}
			if (!AppUiUtil.checkVipFunction(this,
					StringUtil.formatRes("UTF8_FMT_VIP_SUPPORT_S_FUNC", StringUtil.getStr("UTF8_TEMPLATE")), 1)) {
				return;
			}
			if (bIsTemplate && !bEditSourceMode) {
				// In template view mode the page's ov_save() output goes to java_obj.getSource,
				// which finishes the activity. java_obj exists here because loadContent sets
				// bEnableJs whenever it finds a template, and it runs before the registration
				// check in onCreate.
				this.webView.loadUrl("javascript:window.java_obj.getSource(ov_save());");
			} else {
				Bundle b = new Bundle();
				// Otherwise the result is the editor text or the template HTML under EXTRA_HTML,
				// with "" in place of null.
				String ssHtml = bEditSourceMode ? ViewUtil.getText(editCode) : strTemplate;
				b.putString(EXTRA_HTML, ssHtml == null ? "" : ssHtml);
				ViewUtil.finishWithResult(this, b);
			}
		} else if (view == btn_titleRight2)
		{
			ViewUtil.closeActivity(this, null);
		} else if (view == btn_addAttrImg) {
			// The picker's result returns as request code 1 and is handled in onActivityResult.
			Bundle data = new Bundle();
			data.putInt("bDoSelect", 1);
			data.putInt("filterType", 1);
			ViewUtil.startActivityForResult(this, SignAttachMgrActivity.class, 1, data);
		} else if (view == btn_addUrl) {
			// The dialog has two fields; the callback receives the URL and then the name, and
			// insertLink validates both.
			InputDialogUtil.showInputDialog(this, (urlTxt, nameTxt) -> {
				WebActivity.this.insertLink(urlTxt, nameTxt);
			}, StringUtil.getStr("UTF8_ADD_PAGE"),
			StringUtil.getStr("UTF8_WEBSITE"), "", StringUtil.getStr("UTF8_PLASE_ENTER_WEB_DADDRESS"), null, null, 0, 1,
			StringUtil.getStr("UTF8_PAGE_NAME"), "", StringUtil.getStr("UTF8_PLASE_ENTER_PAGE_NAME"), 0, -1);
		} else if (view == btn_addNetImg) {
			InputDialogUtil.showSingleInputDialog(this, (urlTxt) -> {
				WebActivity.this.insertImage(urlTxt);
			}, StringUtil.getStr("UTF8_NETWORK_IMG"),
					StringUtil.getStr("UTF8_IMG_URL"), "", null, null, 0, -1);
		} else if (view == btn_addLocalImg) {
			// Without storage permission the click does nothing more.
			if (!AppUiUtil.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0)) {
				return;
			}
			AppState.lastPickTime=1;
			AppUiUtil.startCamera(this, 0, true);
        }else if (view == btn_addAttrAssociation) {
			// Same picker with no filter; its result returns as request code 2 and becomes an
			// attachment button.
			Bundle data = new Bundle();
			data.putInt("bDoSelect", 1);
			ViewUtil.startActivityForResult(this, SignAttachMgrActivity.class, 2, data);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	   	super.onConfigurationChanged(newConfig);
	}
    @Override
    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	// Finishes before setContentView, and the return skips every view lookup, which would have
    	// nothing to find.
    	if(!InitBundleData())
        {
       		finish();
       		return;
        }
        setContentView(R.layout.web);

        // The default title is used only in HTML mode; in URL mode the page title is filled in
        // later by onReceivedTitle.
        if( strTitle == null && null == m_strUrl)
        {
        	strTitle = StringUtil.getStr("UTF8_COMMENT");
        }
    	toolbar = (Toolbar) findViewById(R.id.toolbar);
		textView_tTitle = (TextView) findViewById(R.id.textView_tTitle);
        btn_titleRight = (Button) findViewById(R.id.btn_titleRight);
        btn_titleRight2 = (Button) findViewById(R.id.btn_titleRight2);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        FrameLayout framelayout_web = (FrameLayout) findViewById(R.id.frameLayout_web);
        webView = (WebView) findViewById(R.id.webView_web);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        wrb0 = (RadioButton) findViewById(R.id.showWeb);
        wrb1 = (RadioButton) findViewById(R.id.editSourceCode);
        myLinearLayout_btns = (LinearLayout) findViewById(R.id.myLinearLayout_btns);
        btn_addUrl = (ImageButton) findViewById(R.id.btn_addUrl);
        btn_addAttrImg = (ImageButton) findViewById(R.id.btn_addAttrImg);
        btn_addNetImg = (ImageButton) findViewById(R.id.btn_addNetImg);
        btn_addLocalImg = (ImageButton) findViewById(R.id.btn_addLocalImg);
        btn_addAttrAssociation = (ImageButton) findViewById(R.id.btn_addAttrAssociation);
        txt_addAttrImg = (TextView) findViewById(R.id.txt_addAttrImg);
        txt_addUrl = (TextView) findViewById(R.id.txt_addUrl);
        txt_addNetImg = (TextView) findViewById(R.id.txt_addNetImg);
        txt_addLocalImg = (TextView) findViewById(R.id.txt_addLocalImg);
        txt_addAttrAssociation = (TextView) findViewById(R.id.txt_addAttrAssociation);
        editCode = (EditText) findViewById(R.id.editCode);
        BindTxtRes_web();       
        ViewUtil.setText(textView_tTitle, strTitle);
        //导航按钮返回
        toolbar.setNavigationOnClickListener(v -> clickBack(v));

        btn_titleRight.setOnClickListener(this);
        btn_titleRight2.setOnClickListener(this);
        btn_addUrl.setOnClickListener(this);
        btn_addAttrImg.setOnClickListener(this);
        btn_addNetImg.setOnClickListener(this);
        btn_addLocalImg.setOnClickListener(this);
        btn_addAttrAssociation.setOnClickListener(this);
        
        // With no HTML there is nothing to edit, so the view/source switch is hidden.
        if (null == strHtml) {
        	ViewUtil.setVisible(radioGroup, View.GONE);
		}
        // Switching to the view copies the editor into strHtml and renders again, running the
        // template lookup again. Switching to source fills the editor from strHtml and shows the
        // insert buttons.
        radioGroup.setOnCheckedChangeListener((group, selectId) -> {
			if (selectId == R.id.showWeb)
			{
				strHtml = ViewUtil.getText(editCode);
				loadContent();
    	    	webView.clearCache(true); // 清空缓存
    	    	webView.clearHistory();   //清空历史
    	    	webView.getSettings().setBuiltInZoomControls(true);
    	    	webView.getSettings().setDisplayZoomControls(false);
				
				ViewUtil.setVisible(myLinearLayout_btns, View.GONE);
				ViewUtil.setVisible(editCode, View.GONE);
				ViewUtil.setVisible(webView, View.VISIBLE);
				bEditSourceMode = false;
			}else if (selectId == R.id.editSourceCode)
			{
				ViewUtil.setVisible(myLinearLayout_btns, View.VISIBLE);
				ViewUtil.setVisible(editCode, View.VISIBLE);
				ViewUtil.setVisible(webView, View.GONE);
				ViewUtil.setText(editCode, strHtml);
				bEditSourceMode = true;
			}
    	});

        // 处理js调用java
        webView.addJavascriptInterface(new AttaJsBridge(), "atta");
        // From Android R on, WebView file access is off by default, so it is turned on here for
        // the local temp files.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			webView.getSettings().setAllowFileAccess(true);
		}

        // loadContent runs before the bridge checks below because it can set bEnableJs,
        // strTemplate and strFirstPage, which those checks read.
        loadContent();
        // Top-up mode forces bEnableJs so that the ovandroid and nativeWebView bridges get
        // registered.
        if (bResShowPay) {
        	bEnableJs = true;
		}
        // JavaScript is always on; bEnableJs only decides which Java objects are exposed to the
        // page.
        webView.getSettings().setJavaScriptEnabled(true);//设置与WebView支持JavaScript交互
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        
        if (bEnableJs && null != strTemplate) {
        	// An empty string instead of null makes onPageFinished call ov_load even for a
        	// template with no first page.
        	if(null==strFirstPage)
            {
            	strFirstPage = "";
            }
        	webView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
		}
		if (bEnableJs && bResShowPay) {
			webView.addJavascriptInterface(new InJavaScriptOvAndroid(), "ovandroid");
			// Exposes this activity's @JavascriptInterface method postMessage to the page under
			// the name nativeWebView.
			webView.addJavascriptInterface(this, "nativeWebView");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			}
		}
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebViewClient(){
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			// For a template page with first-page data, the data is Base64-encoded and the
    			// JSON config is escaped for a double-quoted literal, then both go to ov_load.
    			// Setting strFirstPage to null afterwards means a later re-render calls ov_load
    			// again only if loadContent supplies new data.
    			progressBar.setVisibility(View.GONE);
    			bPageLoaded = true;
    			if (null != strTemplate && null != strFirstPage) {
					String sScript = null;
					String sHtmlBase64 = JNIOCommon.hBase64EncodeTxt2(strFirstPage);
					if (null != sHtmlBase64) {
						String sJson = escapeJsString(strJsonCfg);
						sScript = StringUtil.format("javascript:ov_load(\"%s\", \"%s\");", sHtmlBase64,
								null == sJson ? "" : sJson);
					}
					if (null != sScript) {
						webView.loadUrl(sScript);
					}
					strFirstPage = null;
				}
    			super.onPageFinished(view, url);
    		}
    		@Override
    		public void onPageStarted(WebView view, String url, Bitmap favicon) {
    			progressBar.setVisibility(View.VISIBLE);
    		}
    		@Override 
    		public boolean shouldOverrideUrlLoading(WebView view, String url) { 
    			// Set before any branch, so any link load, including a tel: link, lets back walk
    			// web history.
    			bNavigated=true;
    			// With bLoadInPage every link stays in this WebView; otherwise tel: links go to
    			// ACTION_VIEW and the rest get the default handling.
    			if (bLoadInPage) {
    				view.loadUrl(url);
    				return true;
    			} else if (url.startsWith("tel:")) { 
    	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
    	            startActivity(intent); 
    	            return true; 
    	        } 
    			return super.shouldOverrideUrlLoading(view, url);
    		}
    	});
    	// Zoom by gesture stays available with the on-screen zoom buttons hidden; the radio
    	// handler sets these again after each re-render.
    	webView.getSettings().setBuiltInZoomControls(true);
    	webView.getSettings().setDisplayZoomControls(false);
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// When the helper rejects the result nothing here runs. That includes answering the
		// pending chooser at the end.
		if (!AppUiUtil.handlePermissionResult(requestCode, permissions, grantResults)) {
			return;
		}
	
		// 23001 starts a scan once granted and explains the need otherwise; 23003 handles storage,
		// where a grant needs no action.
		if (requestCode == 23001) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AppState.scanMode = 0;
				AppState.scanResult = AppUiUtil.startScan(this, 0, false, 1, false);
			} else {
			AppUiUtil.showPermissionDialog(this, StringUtil.formatRes("UTF8_FMT_S_PERMISSION_REQUIRED", StringUtil.getStr("UTF8_CAMERA")),
						StringUtil.getStr("UTF8_PROVIDE_SERVICES_SCAN_REQ_QRCODE"));
			}
		}  else if (requestCode == 23003 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// do nothing — already granted
		} else if (requestCode == 23003) {
			if (PermissionUtil.shouldShowRequestRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			} else if (AppState.shouldShowRationale) {
				AppUiUtil.showPermissionDialog(this, StringUtil.formatRes("UTF8_FMT_S_PERMISSION_REQUIRED", StringUtil.getStr("UTF8_PHONE_STORATE")),
						StringUtil.getStr("UTF8_PROVIDE_SERVICES_ADD_SEND_IMPROT_FILE"));
			} else {
				AppState.requestStoragePermission(true);
			}
		}

		// Any result that gets this far leaves a pending page file request answered with null.
		if (FileChooserWebChromeClient.filePathCallback != null) {
			FileChooserWebChromeClient.filePathCallback.onReceiveValue(null);
			FileChooserWebChromeClient.filePathCallback = null;
		}
	}
    /**
     * Created as a field initializer, so it already exists when onCreate passes it to
     * setWebChromeClient.
     */
    private final FileChooserWebChromeClient chromeClient = new FileChooserWebChromeClient(this) {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // The page title replaces the toolbar title only in URL mode, and not when
            // bNoGetTitelForWeb is set.
            if (m_strUrl != null && !bNoGetTitelForWeb) {
            	ViewUtil.setText(textView_tTitle, title);
			}
        }
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			//用对话框显示JS警告
			AppUiUtil.showDialog(view.getContext(), null, message, null);
			// Confirming at once lets the page's alert() return without waiting for the dialog.
			result.confirm();
			return true;
        }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }
        
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage){

			// Console text that mentions "ov" but not "ov_load" is shown to the user, with "is not
			// defined" swapped for localized text. For example "ov_foo is not defined" is shown
			// that way.
			if (!bResShowPay && !bNoGetTitelForWeb) {
				String sMsg = consoleMessage.message();
				if (!sMsg.contains("ov_load") && sMsg.contains("ov")) {
					sMsg = sMsg.replace("is not defined", StringUtil.getStr("UTF8_NO_EXIST"));
					AppUiUtil.showMessage(WebActivity.this, sMsg);
				}
			}
            return super.onConsoleMessage(consoleMessage);
        }
    };
    void loadContent() {
    	// Enabled on every call because the radio group renders through this method again.
    	webView.getSettings().setDomStorageEnabled(true);//启用html5 localStorage
    	// In URL mode there is nothing to save, so both title buttons are hidden.
    	if (null != m_strUrl) {
			webView.loadUrl(m_strUrl);
			ViewUtil.setVisible(btn_titleRight, View.INVISIBLE);
			ViewUtil.setVisible(btn_titleRight2, View.INVISIBLE);
		} else {
			// InitBundleData ensures strHtml is non-null whenever there is no URL, so stripping
			// here is safe from a null source.
			String strSrc = stripCdata(strHtml);
			String strName[] = new String[1];
			String strHtmlTmp[] = new String[1];
			String strFirstPageTmp[] = new String[1];
			// A return of 0 gives plain template HTML, a negative value reports the template named
			// in strName as not found, and a positive value gives a named template with optional
			// first-page data. The do/while(false) lets each case leave with break.
			int iRet = JNIOMapSrvFunc.GetCommentTemplateHtml(strSrc, strName, strHtmlTmp, strFirstPageTmp);

			bIsTemplate = false;
			do {
				if (0 == iRet) {
					strTemplate = strHtmlTmp[0];
					break;
				} else if (iRet < 0) {
					AppUiUtil.showMessage(this, StringUtil.formatRes("UTF8_FMT_ERR_COMMENT_TEMPLATE_FIND", strName[0]));
					break;
				} else {
					if (null != strFirstPageTmp[0]) {
						strFirstPage = strFirstPageTmp[0];
					}
					strTemplate = strHtmlTmp[0];
					strTmName = strName[0];
					bIsTemplate = true;
				}
			} while (false);
			
			// A found template forces JavaScript on, replaces the source used for rendering and
			// shows the save and close buttons.
			if (null != strTemplate) {
				bEnableJs = true;
				strSrc = strTemplate;
				ViewUtil.setVisible(btn_titleRight, View.VISIBLE);
				ViewUtil.setVisible(btn_titleRight2, View.VISIBLE);
			}
			
			String strPath = JNIOSysDep.HGetTempPath(1);
			boolean bHtml = JNIOMapSrv.IsCommentUseHtml(strSrc);
			// Attachments that the source refers to are handed to the native side before
			// rendering.
			JNIOMapSrv.CheckAndLoadCommentHtmlOmapAttachment(ByteStringUtil.toBytes(strSrc));
			String resultText = strSrc;
			// Text that IsCommentUseHtml does not report as HTML is escaped so it shows as literal
			// text.
			if (!bHtml) {
				resultText = escapeXml(strSrc);
			}
			AppUiUtil.loadHtml(webView, resultText, false, strPath);
		}
	}
    /**
     * Exposed as "ovandroid". Only pay types 0 and 1 are accepted; type 0 passes true to
     * isPayAvailable and type 1 passes false.
     */
    final class InJavaScriptOvAndroid {
		public boolean isSupportPay(int iPayType) {
			boolean bToWX = (0 == iPayType ? true : false);
			if (0 == iPayType || 1 == iPayType) {
				return isPayAvailable(bToWX);
			} else {
				return false;
			}
		}
	 	@JavascriptInterface
		public void showPay(int iPayType, final String payData, final String sMoney) {
			if (0 == iPayType || 1 == iPayType) {
				final int iTmp = iPayType;
				// Bridge calls arrive on a WebView background thread, so startPay is posted to the
				// UI thread.
				ThreadUtil.runOnUi(() -> {
					WebActivity.this.startPay(iTmp, payData, sMoney);
				});
			} else {
				return;
			}
        }
    }
    /**
     * Exposed as "atta". It parses the id string, looks up the attachment, and opens it with the
     * viewer for its extension category.
     */
    final class AttaJsBridge {
    	@JavascriptInterface
        public void ov_atta_open(String idStr) {
    		try {
        		long idData = Long.parseLong(idStr);
        		// A non-numeric id or an unknown attachment shows the same "attachment does not
        		// exist" error.
        		VcMapSignAttachment saData = JNIOMapSrv.DbGetMapSaInfo(idData);
        		if (null == saData) {
        			AppUiUtil.showErrorDialog(WebActivity.this, null, StringUtil.getStr("UTF8_ATTACH_NO_EXIST"));
      			  	return;
      		  	}
        		byte[] extTypeName = saData.strExtTypeName;
        		String extTypeNameStr = ByteStringUtil.toStr(extTypeName);
        		if(JNIOCommon.IsImageExt(extTypeName)){
        			SignAttachMgrActivity.openImage(WebActivity.this, idData, null, 0, 0);
        		}else if(JNIOCommon.IsAudioExt(extTypeName)){
        			SignAttachMgrActivity.openAudioAttach(WebActivity.this, idData, false);
        		}
        		else if(JNIOCommon.IsSpeexExt(extTypeName)){ 
        			SignAttachMgrActivity.openAudioAttach(WebActivity.this, idData, true);
        		}
        		else if(JNIOCommon.IsTxtExt(extTypeName)) {
        			SignAttachMgrActivity.openText(WebActivity.this, idData);
        		}
        		else if(JNIOCommon.IsHtmlExt(extTypeName)){
        			SignAttachMgrActivity.openHtml(WebActivity.this, idData);
        		}
        		else if (JNIOCommon.IsOfficeExt(extTypeName) || JNIOCommon.IsPdfExt(extTypeName)) {
        			SignAttachMgrActivity.openOffice(WebActivity.this, idData, extTypeNameStr);
        		} else {
        			// Any other type is resolved to a file path and handed to the generic file
        			// opener; if that lookup fails, nothing happens.
        			String strPath[] = new String[1];
        			if(AppUiUtil.getAttachmentPath(WebActivity.this, idData, strPath)) {
        				FileOpenUtil.openFile(WebActivity.this, strPath[0], extTypeNameStr);
        			}
        		}
        	} catch (NumberFormatException ex) {
				AppUiUtil.showErrorDialog(WebActivity.this, null, StringUtil.getStr("UTF8_ATTACH_NO_EXIST"));
        	}
        }
    }
    /**
     * Exposed as "java_obj" and called with the result of the page's ov_save().
     */
    final class InJavaScriptLocalObj {
		@JavascriptInterface
        public void getSource(String html) 
        {
			// If the source tab is checked, the editor text becomes the base source. The native
			// call then merges that source, the template name and the page output into the
			// returned note.
			if (wrb1.isChecked()) {
				strHtml = ViewUtil.getText(editCode);
			}
			String resultText = JNIOMapSrvFunc.MakeCommentTemplateSave(strHtml, strTmName, html);
        	Bundle b = new Bundle();
        	b.putString(EXTRA_HTML, resultText);
        	ViewUtil.finishWithResult(WebActivity.this, b);
        }
    } 
    /**
     * Backslashes are escaped before quotes, so the backslashes added for quotes are not doubled:
     * {"k":"v"} becomes {\"k\":\"v\"}. Null is returned as null, and the caller puts "" in its
     * place.
     */
    String escapeJsString(String strSrc) {
    	if (null == strSrc) {
			return null;
		}
    	strSrc = strSrc.replace("\\", "\\\\");
    	strSrc = strSrc.replace("\"", "\\\"");
    	return strSrc;
    }
    /**
     * Needs at least 12 characters, the 9-character prefix plus the 3-character suffix. The prefix
     * is matched case-insensitively and the suffix is removed only if present, so
     * "<![CDATA[abc]]>" gives "abc".
     */
    String stripCdata(String strSrc) {
    	int len = strSrc.length();
		if(len >= 12 && strSrc.substring(0, 9).equalsIgnoreCase("<![CDATA[")){
			int startIndex = 9;
			int endIndex = len;
			if (strSrc.substring(len-3).equalsIgnoreCase("]]>")) {
				endIndex = len-3;
			}
			strSrc = strSrc.substring(startIndex, endIndex);
		}
		return strSrc;
    }

   private void afterAuthConfirmed()
   {
	   AppUiUtil.runAction(this, 57, true, null);
   }
   
   /**
    * The token is stored first; the follow-up action then runs on the UI thread.
    */
   private void onAuthConfirmed(String token, DialogInterface dialog, int which)
   {
	   JNIOMapSrv.SetGeoVisToken(ByteStringUtil.toBytes(token));
	   ThreadUtil.runOnUi(() -> afterAuthConfirmed());
   }
   
    /**
     * Reachable only through the nativeWebView bridge registered in top-up mode. Mode 1 expects
     * JSON with a "token" string; bad JSON or a missing token shows a failure dialog. Mode 2 opens
     * the settings screen only when the map type is 23.
     */
    @JavascriptInterface
    public void postMessage(String args)
    {
		if (partnerMode == 1) {
        	try
    		{
    			JSONObject json = new JSONObject(args);
    			final String token =  json.getString("token");
    			AppUiUtil.showDialog(WebActivity.this, null, StringUtil.getStr("UTF8_ID_AUTH_SUCCESS"),
    			(dialog, which) -> onAuthConfirmed(token, dialog, which));
    		}
        	catch(JSONException e){
        		AppUiUtil.showErrorDialog(WebActivity.this, null,
        				StringUtil.format("%s%s", StringUtil.getStr("UTF8_AUTH_TYPE_BASIC"), StringUtil.getStr("UTF8_FAILURE")));
    		}
		}else if (partnerMode == 2 &&
    			AppConfig.config.getMapType() == 23) {
			ViewUtil.startActivity(this, CresdaSetActivity.class, null);
    	}
    }
}
