/*
 * Robolectric tests that drive the worldcup activity through its WebView: the startup state, link
 * routing, key navigation, rotation, and the JavaScript bridge that ends loading and locks
 * movement. Before each test, start() builds a fresh resumed activity and grabs its WebView and
 * shadow. The key and touch helpers then feed synthetic events to the activity and to the
 * WebView's touch listener. A custom shadow records paging calls into one static list that all
 * tests share, so a test that reads it clears it first.
 */
package com.gartebex.worldcup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.*;
import android.webkit.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = worldcupTest.PagingWebView.class)
public class worldcupTest {
    /** Records paging, which Robolectric's WebView does not do. */
    @Implements(WebView.class)
    public static class PagingWebView extends ShadowWebView {
        /**
         * Static, so entries from earlier tests remain until cleared. Each add returns true, so
         * the shadowed paging methods report success.
         */
        static final List<String> pages = new ArrayList<>();
        @Implementation
        protected boolean pageUp(boolean top) { return pages.add("up " + top); }
        @Implementation
        protected boolean pageDown(boolean bottom) { return pages.add("down " + bottom); }
    }

    ActivityController<worldcup> controller;
    worldcup activity;
    WebView webview;
    ShadowWebView shadow;

    @Before
    public void start() {
        // setup() runs create, start and resume, so the dialog and the first page load have
        // already happened when each test begins.
        controller = Robolectric.buildActivity(worldcup.class).setup();
        activity = controller.get();
        webview = activity.findViewById(R.id.webview);
        shadow = shadowOf(webview);
    }

    /**
     * Calls onKeyDown directly rather than dispatching the event, so the result is exactly whether
     * the activity consumed this key.
     */
    boolean key(int code) {
        return activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /**
     * Invokes the listener that the activity registered on the WebView, using an event at 0,0 with
     * time 0. A true result means the touch was swallowed.
     */
    boolean touch(int action) {
        return shadow.getOnTouchListener().onTouch(webview, MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void startShowsDialogAndLoadsIndex() {
        assertTrue(activity.progressDialog.isShowing());
        assertEquals("World Cup Factoids & History", shadowOf(activity.progressDialog).getMessage());
        // Zero is a fully transparent colour, so the page draws over whatever is behind the
        // WebView.
        assertEquals(0, shadow.getBackgroundColor());
        assertFalse(webview.isHorizontalScrollBarEnabled() || webview.isVerticalScrollBarEnabled());
        assertTrue(webview.getSettings().getJavaScriptEnabled());
        assertSame(activity.javascriptlistener, shadow.getJavascriptInterface("callandroid"));
        assertEquals("file:///android_asset/index.html", shadow.getLastLoadedUrl());
    }

    @Test
    public void linksRoute() {
        WebViewClient client = shadow.getWebViewClient();
        // A true result means the WebView does not load the link itself; an http link becomes an
        // ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(webview, "http://www.fifa.com/"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://www.fifa.com/"), view.getData());
        // A mailto link opens a chooser that wraps a send intent prefilled with a store link.
        assertTrue(client.shouldOverrideUrlLoading(webview, "mailto:"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Send mail...", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("FREE World Cup Android app!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=com.gartebex.worldcup"));
        String page = "file:///android_asset/history.html";
        // Asset pages also return true, but they are loaded into the same WebView and start no
        // activity.
        assertTrue(client.shouldOverrideUrlLoading(webview, page));
        assertEquals(page, shadow.getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With activity checking on, starting an intent that nothing handles throws, so this test
        // passes only if a tel link does not let that exception escape.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(webview, "tel:1");
    }

    @Test
    public void keysNavigate() {
        shadow.setCanGoBack(true);
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        PagingWebView.pages.clear();
        for (int code : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP})
            assertTrue(key(code));
        // Right and left jump to the bottom and the top, while down and up page one screen at a
        // time.
        assertEquals(List.of("down true", "up true", "down false", "up false"), PagingWebView.pages);
        assertFalse(key(KeyEvent.KEYCODE_VOLUME_UP));
        shadow.setCanGoBack(false);
        // With no history left, back goes through full dispatch as a down and then an up, so the
        // default handling finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationKeepsActivity() {
        Configuration landscape = new Configuration();
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // The same instance surviving shows the activity handles the orientation change itself
        // instead of being recreated.
        assertSame(activity, controller.get());
    }

    @Test
    public void pageFinishesLoadingThroughBridge() throws Exception {
        ((worldcup.HelloWebJavascriptListener) shadow.getJavascriptInterface("callandroid")).finishedLoading();
        assertFalse(activity.progressDialog.isShowing());
        // Checks that the page really calls each bridge method and that each one carries the
        // annotation, because without it the method is not exposed to page script.
        String page = new String(activity.getAssets().open("index.html").readAllBytes());
        for (String call : new String[] {"finishedLoading", "disableMovement", "allowMovement"}) {
            assertTrue(call, page.contains("callandroid." + call + "()"));
            assertNotNull(call, worldcup.HelloWebJavascriptListener.class.getMethod(call).getAnnotation(JavascriptInterface.class));
        }
    }

    @Test
    public void movementLock() {
        shadow.setCanGoBack(true);
        activity.javascriptlistener.disableMovement();
        // While locked, moves are consumed but downs still pass through, so taps work and
        // scrolling does not; back is consumed without going back.
        assertTrue(touch(MotionEvent.ACTION_MOVE));
        assertFalse(touch(MotionEvent.ACTION_DOWN));
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        assertEquals(0, shadow.getGoBackInvocations());
        activity.javascriptlistener.allowMovement();
        assertFalse(touch(MotionEvent.ACTION_MOVE));
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(1, shadow.getGoBackInvocations());
    }
}
