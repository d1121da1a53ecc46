/*
 * Hosts a bundled HTML page in a transparent WebView and bridges it to the activity. onCreate
 * shows an indeterminate progress dialog, loads the local page, and registers a listener as
 * "callandroid" so page script can dismiss the dialog and toggle a shared disableMove flag. The
 * touch listener and onKeyDown read that flag to swallow drags and key navigation while it is set.
 * Link clicks are routed by scheme: web, phone and store links go to other apps, mailto opens an
 * email chooser, and anything else loads in place.
 */
package com.gartebex.worldcup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class worldcup extends Activity {
	WebView webview;
	HelloWebJavascriptListener javascriptlistener;
	ProgressDialog progressDialog;
	static final int PROGRESS_DIALOG = 0;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown before the page starts loading so that finishedLoading, which dismisses it by this
        // id, has a dialog to dismiss.
        showDialog(PROGRESS_DIALOG);
        setContentView(R.layout.main);
        webview = findViewById(R.id.webview);
        webview.setBackgroundColor(0); //set webview to be transparent
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        webview.setWebViewClient(new HelloWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        javascriptlistener = new HelloWebJavascriptListener(this);
        // Page script calls callandroid.disableMovement(), allowMovement() and finishedLoading();
        // only methods marked @JavascriptInterface are reachable.
        webview.addJavascriptInterface(javascriptlistener, "callandroid");

        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming only ACTION_MOVE stops scrolling and dragging while taps still reach
                // the page.
                if (javascriptlistener.disableMove && event.getAction() == MotionEvent.ACTION_MOVE)
                    return true;
                return false;
            }
        });
        
        webview.loadUrl("file:///android_asset/index.html");
        
    }
    
    public void dismissLoadingDialog() {
    	dismissDialog(PROGRESS_DIALOG);    	
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
 
        // Reached through showDialog; an id other than PROGRESS_DIALOG yields null, so no dialog
        // is shown for it.
        switch(id) {
        case PROGRESS_DIALOG:
        	progressDialog = new ProgressDialog(worldcup.this);
        	progressDialog.setMessage("World Cup Factoids & History");
        	progressDialog.setIndeterminate(true);
            return progressDialog;
    
        default:
            return null;
        }
    }
	
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// These schemes go to an external viewer; a link no app can handle is ignored.
        	if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("tel:") || url.startsWith("market:")) {
        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        		try { startActivity(intent); } catch (android.content.ActivityNotFoundException e) { }
        	} else if (url.startsWith("mailto:")) {	
        		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        		emailIntent.setType("message/rfc822");
        		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"FREE World Cup Android app!");                    
        		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Get the FREE 'World Cup Factoids & History' app for Android now! market://details?id=com.gartebex.worldcup");
        		startActivity(Intent.createChooser(emailIntent, "Send mail..."));        		
        	} else {
        		// Schemes not matched above, such as file: asset links, stay inside this WebView.
        		view.loadUrl(url);
        	}
        	// Returning true for every branch means the WebView never navigates on its own; the
        	// in-place load is done by the loadUrl call above.
        	return true;
        }
        
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        	// Returning true leaves every key event to the activity, so onKeyDown below receives
        	// the back and arrow keys.
        	return true;
        }        
    }
    
    public static class HelloWebJavascriptListener {
    	public worldcup master;
    	/**
    	 * Volatile because the bridge methods can run off the UI thread, while the touch and key
    	 * handlers read the flag on it.
    	 */
    	public volatile boolean disableMove = false;

        public HelloWebJavascriptListener(worldcup m) {
        	master = m;
        }

        @JavascriptInterface
        public void disableMovement() {
        	disableMove = true;
        }
        @JavascriptInterface
        public void allowMovement() {
        	disableMove = false;
        }
        
        @JavascriptInterface
        public void finishedLoading() {
        	master.dismissLoadingDialog();
        }
    } 
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       if (javascriptlistener.disableMove)
    	  return true; //block all navigation while movement is disabled

    	// When there is no history, Back fails this test, matches no arrow branch, and falls
    	// through to super.onKeyDown.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
           webview.goBack();
       } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
          	// Passing true jumps to the bottom or top of the page. Up and down pass false and move
          	// one page at a time.
          	webview.pageDown(true);      	
       }  else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
         	webview.pageUp(true);       	
       } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
          	webview.pageDown(false);     	
       }  else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
         	webview.pageUp(false);        	
       } else {
          return super.onKeyDown(keyCode, event);
       }
       
       // Handled keys report true so the activity's default handling does not also act on them.
       return true;
   }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }    

    
}
