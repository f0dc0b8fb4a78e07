/*
 * Robolectric tests of the expert tab, the tips tab, the question screen and the web page screen,
 * each run after Host.reset. The first fills a ServerStandIn with two comments, waits for the
 * expert list to load them, checks a row, and follows a click into QuestionActivity. The second
 * checks that the tips tab's WebView loads a fixed page and that its client keeps followed links
 * in the same view. The third drives WebViewActivity from intent extras through its title, user
 * agent, back key and left item.
 */
package com.elmevel.bloodglucosemeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elmevel.standin.ServerStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The expert and tips tabs, the question screen and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class ExpertAndWebTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        Host.reset();
    }

    /**
     * Reads a row's TextView text by id, so assertions compare plain strings.
     */
    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void expertTabListsTheServedCommentsAndOpensTheQuestion() throws Exception {
        ServerStandIn server = new ServerStandIn();
        server.comments.put(new JSONObject().put("time", 0).put("name", "Dr. Wang").put("content", "Walk after meals.")
                .put("tag", "exercise").put("title", "High after dinner").put("value", "9.2"));
        server.comments.put(new JSONObject().put("time", 0).put("name", "Dr. Li").put("content", "Less rice.")
                .put("tag", "diet").put("title", "Morning").put("value", "7.0"));
        try {
            // The comments are in place before the activity starts, so its load sees both.
            activity = Host.startManual();
            ((RadioGroup) activity.findViewById(R.id.main_tabs)).check(R.id.tab_expert);
            final ListView list = (ListView) activity.findViewById(R.id.expert_list);
            // The list fills asynchronously, so the test waits for both rows before reading them.
            Host.until(() -> list.getAdapter().getCount() == 2);
            // Row 1 must hold the second comment put, which shows the served order is kept.
            View item = list.getAdapter().getView(1, null, list);
            assertEquals("Dr. Li", text(item, R.id.tv_item_comment_name));
            assertEquals("Less rice.", text(item, R.id.tv_item_comment_body));
            assertEquals("diet", text(item, R.id.tv_item_comment_tag));

            // Position 0 is passed, so the opened question must show the first comment's title,
            // content and value, not those of the row view.
            list.performItemClick(item, 0, 0);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, opened).setup().get();
            ListView questions = (ListView) ((ViewGroup) question.findViewById(R.id.login_content)).getChildAt(0);
            View shown = questions.getAdapter().getView(0, null, questions);
            assertEquals("High after dinner", text(shown, R.id.text_title));
            assertEquals("Walk after meals.", text(shown, R.id.text_content));
            assertEquals("9.2", text(shown, R.id.text_value));
        } finally {
            // Stopped in finally, so a failed assertion still frees the server.
            server.stop();
        }
    }

    @Test
    public void tipsTabLoadsItsPageAndKeepsLinksInside() throws Exception {
        activity = Host.startManual();
        ((RadioGroup) activity.findViewById(R.id.main_tabs)).check(R.id.tab_tips);
        // The tab switch commits a fragment transaction that runs later; without this call the web
        // view is not yet in the hierarchy.
        activity.getFragmentManager().executePendingTransactions();
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        assertEquals("http://zh.wikipedia.org/wiki/%E8%A1%80%E7%B3%96", shadowOf(web).getLastLoadedUrl());
        // Returning true means the client handled the link itself, and the next assertion shows it
        // loaded the link in the same view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://zh.wikipedia.org/wiki/x"));
        assertEquals("http://zh.wikipedia.org/wiki/x", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void webPageShowsTitleGoesBackInHistoryAndClosesOnBack() {
        Intent intent = new Intent().putExtra("title", "Diet guide").putExtra("url", "http://example.org/guide");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Diet guide", ((TextView) page.findViewById(R.id.login_titleTextView)).getText().toString());
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.login_content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://example.org/guide", shadow.getLastLoadedUrl());
        // The agent must start with the app's package name and a colon.
        assertTrue(web.getSettings().getUserAgentString().startsWith("com.elmevel.bloodglucosemeter:"));
        // Gives the back key history to go back through.
        shadow.setCanGoBack(true);
        // WebView hands key events to its engine, which Robolectric lacks, so the listener is asked directly
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The key is consumed and goBack is called exactly once.
        assertEquals(1, shadow.getGoBackInvocations());
        TextView back = (TextView) page.findViewById(R.id.login_itemLeftTextView);
        assertEquals("返回", back.getText().toString());
        // The left title item closes the page.
        back.performClick();
        assertTrue(page.isFinishing());
    }
}
