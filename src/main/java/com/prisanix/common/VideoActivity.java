/*
 * Plays one of three hosted demo videos, chosen by the videopath intent extra, inside an
 * HTML5WebView whose layout becomes the whole screen. The web view's state is saved with the
 * activity and restored on recreation, and the cancel menu item calls onBackPressed.
 */
package com.prisanix.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.prisanix.util.HTML5WebView;

public class VideoActivity extends AppCompatActivity {

 HTML5WebView mWebView;
    String url;
    String videopath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new HTML5WebView(this);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setLogo(R.drawable.ic_launcher);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setTitle("Demo");
        }
        Intent video = getIntent();
        // videopath must be present, since equalsIgnoreCase is called on it directly; a value
        // matching none of the three names leaves url null.
        videopath = video.getStringExtra("videopath");

        if (videopath.equalsIgnoreCase("joblist")){
            url = "https://player.vimeo.com/video/590691544?h=c3de7bf0a0";
        }else if (videopath.equalsIgnoreCase("addemployee")){
            url = "https://player.vimeo.com/video/584370502?h=c5cb4eab44";
        }else if (videopath.equalsIgnoreCase("timeoff")){
            url = "https://player.vimeo.com/video/828886019";
        }
        // On recreation the state saved in onSaveInstanceState is restored instead of loading url
        // again.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            mWebView.loadUrl(url);
        }

        setContentView(mWebView.getLayout());
    }

    // Saves the state of the Video
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any page load still in progress once the screen is no longer visible.
        mWebView.stopLoading();
    }

    @Override
// Back leaves the fullscreen video view before leaving the screen
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.inCustomView()) {
            mWebView.hideCustomView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // cancel calls onBackPressed, which is a separate path from the Back key handling in
        // onKeyDown; the item is still passed on to the superclass afterwards.
        if (id == R.id.cancel) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
