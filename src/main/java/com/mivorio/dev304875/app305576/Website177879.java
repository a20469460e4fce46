/*
 * Shows one full-screen WebView whose first page comes from the launching intent's navigation
 * extra, else the saved instance state, else a string resource. onCreate themes the action bar,
 * configures the WebView with its chrome, page and download clients, picks the page, then calls
 * the ad and app setup helpers. The later lifecycle callbacks pause and resume the WebView, cookie
 * sync, ads and analytics together, and they depend on the webView and cookie sync instance that
 * onCreate sets up. The refresh menu item reloads the page and can show a progress view once the
 * menu exists.
 */
package com.mivorio.dev304875.app305576;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website177879 extends SherlockActivity
{
    /**
     * -1 means no theme has been chosen yet, so onCreate asks ActionBarHelper for one; onStart
     * reapplies the stored value on every start.
     */
    int themeId = -1;
    private int savedPosition = -1;
    /**
     * When this is true as the options menu is built, the refresh item starts out showing the
     * progress view.
     */
    boolean showProgressOnMenu = false;
    boolean pageFlag = false;

    /**
     * Read only in onCreate, so it must be set before onCreate runs to turn on WebView
     * geolocation.
     */
    boolean geolocationEnabled = false;
    WebView webView;
    private boolean zoomEnabled = true;

    /**
     * Null until onCreateOptionsMenu runs, which is why showProgress and hideProgress check it
     * first.
     */
    private MenuItem refreshItem;

    // Calls a no-argument WebView method by name; missing methods are ignored.
    private void invokeWebViewMethod(String methodName)
    {
        // A null webView makes the call a no-op, and an exception thrown inside the invoked method
        // is swallowed too, because it arrives as InvocationTargetException.
        if (this.webView != null)
            try
            {
                Method method = WebView.class.getMethod(methodName, new Class[0]);
                method.invoke(this.webView, new Object[0]);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
    }

    /**
     * Returns false when any path segment is "..", so the joined asset URL cannot climb out of its
     * folder. For example, "/pages/../x.html" gives false and "/pages/x.html" gives true. A URL
     * with no path also gives false.
     */
    private static boolean hasNoParentSegment(String url)
    {
        String path = Uri.parse(url).getPath();
        if (path == null)
            return false;
        // Backslashes become slashes and each segment is trimmed first, so "a\..\b" and "/ .. /b"
        // are caught as well.
        for (String segment : path.replace('\\', '/').split("/")) {
            if (segment.trim().equals(".."))
                return false;
        }
        return true;
    }

    protected final void showProgress() {
        if (this.refreshItem != null)
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    }

    protected final void hideProgress() {
        if (this.refreshItem != null)
            this.refreshItem.setActionView(null);
    }

    @Override
    public void onBackPressed()
    {
        AdHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website177879);
        AnalyticsTracker.initialize(this);

        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setHomeEnabled(bar, false);
            ActionBarHelper.applyTheme(bar, this.themeId);
        }

        // Creates the cookie sync singleton that onResume and onPause later fetch with
        // getInstance, so this must run before either of them.
        CookieSyncManager.createInstance(this);

        this.webView = ((WebView)findViewById(R.id.webView1));

        this.webView.setWebChromeClient(new Page177879ChromeClient(this));
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new Page177879WebViewClient(this));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        // setPluginState exists only from API level 8, which is why the version check is here.
        if (Build.VERSION.SDK_INT > 7)
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);

        this.webView.setDownloadListener(new Page177879DownloadListener(this));

        // If the intent has no extra, url becomes null, and the test below treats that the same as
        // an empty string.
        String url = "";
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("com.mivorio.dev304875.app305576.NAVIGATION_PAGE");
        }
        if ((url != null) && (!url.equals("")) && hasNoParentSegment("file:///android_asset/Website177879" + url)) {
            url = "file:///android_asset/Website177879" + url;
            this.webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        } else {
            this.webView.loadUrl(getString(R.string.Website177879_webview_content));
        }

        AdHelper.setupAds(this, (LinearLayout)findViewById(R.id.contentLayout), AdPosition.NONE, false);

        AppInitializer.start(this);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id) {
        case 0:
            return DialogFactory.create(this);
        }

        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater supportInflater = getSupportMenuInflater();
        supportInflater.inflate(R.menu.webview_options_menu, menu);
        ActionBarHelper.inflateCommonMenu(supportInflater, menu);

        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.showProgressOnMenu) {
            showProgress();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdHelper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back steps through the WebView history first and consumes the key; with no history left,
        // the default key handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webView.canGoBack())) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
        case R.id.refresh:
            if (this.webView != null) {
                this.webView.reload();
            }
            return true;
        }

        // Items other than refresh go to the shared helper first and reach the default handler
        // only if the helper returns false.
        return (ActionBarHelper.handleMenuItem(this, item)) || (super.onOptionsItemSelected(item));
    }

    @Override
    protected void onPause()
    {
        // Ads are paused before super.onPause, while the WebView and cookie sync are paused after
        // it.
        AdHelper.pause();
        AdHelper.onPause(this);

        super.onPause();
        // Calling onPause by name lets this run on platforms whose WebView has no onPause method.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id) {
        case 0:
            DialogFactory.prepare(dialog);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // This mirrors onPause: the WebView and cookie sync resume after super.onResume, and ads
        // resume last.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();

        AdHelper.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The WebView state is written too; onCreate reads it back only when no navigation extra
        // is present.
        this.webView.saveState(outState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        AdHelper.onStart(this);

        ActionBarHelper.applyTheme(getSupportActionBar(), this.themeId);

        // Every start is reported under the label "Website"; onStop reports the matching stop.
        AnalyticsTracker.onActivityStart(this, "Website");
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        AdHelper.stop();

        AnalyticsTracker.onActivityStop(this);
    }
}
