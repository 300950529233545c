/*
 * Shows a panorama image from local storage inside a WebView that runs a bundled HTML page.
 * loadBundleArgs splits the required path into fileName and rootDir. After the page loads, it is
 * told to open the image through a virtual host URL, and the WebViewClient answers requests to
 * that host by streaming files from rootDir. The back key is ignored, so only the title bar's left
 * button closes the screen.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldador.aldadorLib.StringRes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PanoramaActivity extends BaseActivity2 implements View.OnClickListener {
	
	TitleBar titleBar;
	
	WebView webView;
	String filePath;
	String rootDir;
	String fileName;
	
	boolean loadBundleArgs()
	{
		Bundle bundle = getIntent().getExtras();
		if( bundle == null ) 
		{
			LogUtil.error( this, "InitBundleData bundle == null" );
			return false;
		}
		filePath = bundle.getString("strPath", null);
		if( filePath != null )
		{
			fileName = JNIOCommon.GetPathFileName(filePath);
			// rootDir is the path with the file name removed; for example, if the name is "a.jpg"
			// for "/sd/pano/a.jpg", rootDir is "/sd/pano/".
			rootDir = filePath.replace(fileName, "");
		}
		// A missing path makes onCreate close the screen.
		return filePath != null ? true : false;
	}
	
	void updateTitle()
	{
		ViewUtil.setText( titleBar.titleText, StringRes.get( "全景模式" ) );
	}
	
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		
		if( 0 <= ViewUtil.handleActivityResult( this, requestCode, resultCode, data ) )
			return;
		
		Bundle bdRes = ViewUtil.getResultBundle( resultCode, data );
		if( null == bdRes )
			return;
		
		switch( requestCode )
		{
		case 1:
			{
				bdRes.getInt("nSelect");
				bdRes.getIntArray("iValueList");
			}
			break;
		}
	}
	
	@Override
	public void onClick( View v )
	{
		if( v == titleBar.leftButton )
			finish();
		else
			return;
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		if( !loadBundleArgs() )
		{
			finish();
			return;
		}
		
		setContentView( R.layout.panorama_web );
		
		titleBar = new TitleBar( this );

		updateTitle();
		

		webView = (WebView)findViewById( R.id.webView );
		
		titleBar.bindButtons( this, false );
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);  
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(true);  
		webView.loadUrl("file:///android_asset/panorama/Panorama.html");
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
		        // The page receives the image as the virtual host URL plus fileName, which
		        // shouldInterceptRequest maps back to a file under rootDir.
		        String myUrl = "https://myvirtualhost/"+fileName;
		        String jsFunction ="window.updatePanorama('"+myUrl+"');";
				// The script's return value is discarded.
				webView.evaluateJavascript( jsFunction, r-> ignoreResult(r) );
				super.onPageFinished(view, url);
			}

			// serves files under the virtual host from the directory of the opened file
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		        String url = request.getUrl().toString();
		        if(url.startsWith("https://myvirtualhost/")){
		            try {
		                // The host prefix is swapped for rootDir, turning the request into a local
		                // file path.
		                url = url.replace("https://myvirtualhost",rootDir);
		                File file = new File(url);
		                // A path that resolves outside rootDir gets null, which leaves the request
		                // to the WebView's default handling.
		                if( !isUnderRootDir( file ) )
		                    return null;
		                FileInputStream fis = new FileInputStream(file);
		                MimeTypeMap mime = MimeTypeMap.getSingleton(); 
		                // The MIME type comes from the opened file's extension, not the requested
		                // one, so every intercepted response carries that type.
		                String mimeType = mime.getMimeTypeFromExtension(JNIOCommon.GetPathNameExt(filePath));
		                return new WebResourceResponse(mimeType, "UTF-8", fis);
		            } catch (IOException e) {
		                e.printStackTrace();
		                return null;
		            }
		        }
		        // Other URLs load as usual.
		        return super.shouldInterceptRequest(view, request);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        return super.shouldOverrideUrlLoading( view, url );
			}

			private static void ignoreResult( String results )
			{
				return;
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
    public void onBackPressed() {}

	private boolean isUnderRootDir( File file ) throws IOException
	{
		// Canonicalizing both paths resolves ".." and links, and the trailing separator stops a
		// sibling such as "/sd/pano2/x" from matching the base "/sd/pano/".
		String base = new File( rootDir + File.separator ).getCanonicalPath();
		if( !base.endsWith( File.separator ) )
			base = base + File.separator;
		return file.getCanonicalPath().startsWith( base );
	}
	
}
