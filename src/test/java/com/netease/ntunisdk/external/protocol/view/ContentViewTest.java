/*
 * Renders a ContentView protocol page into an activity, drives it with taps, swipes and button
 * clicks, and checks the EventCallback calls it makes, kept in order in events. Native graphics
 * mode gives real text layout, which the page count and the word-tap coordinates depend on. One
 * test walks a long page with two links through its pages, its links and its two bottom buttons,
 * then shows a one-button page for the child protocol.
 */
package com.netease.ntunisdk.external.protocol.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.external.protocol.Scene;
import com.netease.ntunisdk.external.protocol.data.ProtocolInfo;
import com.netease.ntunisdk.external.protocol.data.ProtocolProp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ContentViewTest {
    private final List<String> events = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The host's protocol dialog: shows the page and hands in its EventCallback. */
    private View show(ContentView page) {
        // Only the density is filled in; onCreateView gets the rest of DialogInfo at its defaults.
        ContentDialog.DialogInfo info = new ContentDialog.DialogInfo();
        info.mDensity = activity.getResources().getDisplayMetrics().density;
        View view = page.onCreateView(activity, info, new EventCallback() {
            public void back(String parent) { events.add("back " + parent); }
            public void finish(int code) { events.add("finish " + code); }
            public void next(Scene scene, ProtocolInfo p, int style) { events.add("next " + p.url + " " + style); }
            public void openBrowser(String url) { events.add("open " + url); }
        });
        activity.setContentView(view);
        // Idling lets layout and any posted paging work finish before the caller reads the counter
        // or the text layout.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /**
     * Views are found by resource name, so the test needs no generated id constants.
     */
    private View find(View root, String name) {
        return root.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /**
     * x0 and x1 differ for a swipe and match for a tap; the up event comes 50 ms after the down.
     */
    private void touch(View v, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y, 0));
    }

    /** Taps the middle of the first character of word on the page shown. */
    private void tapWord(ProtocolView tv, String word) {
        Layout l = tv.getLayout();
        // Uses the word's first occurrence in the layout's text; 2 px in from the character's left
        // edge and the line's vertical middle put the touch inside the link.
        int off = l.getText().toString().indexOf(word);
        int line = l.getLineForOffset(off);
        touch(tv, l.getPrimaryHorizontal(off) + 2, l.getPrimaryHorizontal(off) + 2, (l.getLineTop(line) + l.getLineBottom(line)) / 2f);
    }

    @Test
    public void pagesFollowLinksAndClose() {
        StringBuilder html = new StringBuilder("Read the <a href=\"https://p.example/child\">child protocol</a> first.");
        // 120 clause lines make the text long enough for more than two pages.
        for (int i = 0; i < 120; i++) html.append("<br>Clause ").append(i).append(" of the user agreement, which goes on.");
        html.append("<br>See <a href=\"https://www.example.com/more\">more</a>.");
        Spanned text = Html.fromHtml(html.toString());
        ProtocolInfo info = new ProtocolInfo();
        info.url = "https://p.example/main";
        ProtocolInfo child = new ProtocolInfo();
        child.url = "https://p.example/child";
        info.subProtocols.add(child);
        View view = show(new ContentView(new Scene(), new ProtocolProp(), 1, info, false, text,
                text.getSpans(0, text.length(), URLSpan.class), null, ContentView.BOTTOM_TWO_BUTTON));
        TextView counter = (TextView) find(view, "uni_p_page_tv");
        ProtocolView tv = (ProtocolView) find(view, "uni_p_tv");
        // Cutting two characters drops the leading "1/" of the first page's counter, leaving the
        // total.
        String total = counter.getText().toString().substring(2);
        int pages = Integer.parseInt(total);
        assertEquals(true, pages > 2);
        assertEquals("1/" + total, counter.getText().toString());

        // The child link matches a URL in subProtocols, so it gives next with style 1 instead of
        // opening a browser.
        tapWord(tv, "child");
        // A right-to-left swipe from 90 % to 10 % of the width moves forward one page.
        touch(tv, tv.getWidth() * 0.9f, tv.getWidth() * 0.1f, 10);
        assertEquals("2/" + total, counter.getText().toString());
        // From page 2, pages minus 2 clicks reach the last page, where the right button is hidden.
        for (int i = 2; i < pages; i++) find(view, "uni_p_right_btn").performClick();
        assertEquals(pages + "/" + total, counter.getText().toString());
        assertEquals(View.INVISIBLE, find(view, "uni_p_right_btn").getVisibility());
        find(view, "uni_p_left_btn").performClick();
        assertEquals((pages - 1) + "/" + total, counter.getText().toString());
        find(view, "uni_p_right_btn").performClick();
        tapWord(tv, "more");
        find(view, "uni_p_accept_btn").performClick();
        // Accept gives finish 1 and reject finish 2; the one-button page's confirm below gives
        // finish 0.
        find(view, "uni_p_reject_btn").performClick();

        view = show(new ContentView(new Scene(), new ProtocolProp(), 2, child, false, text, null, null, ContentView.BOTTOM_ONE_BUTTON));
        find(view, "uni_p_confirm_btn").performClick();
        assertEquals("[next https://p.example/child 1, open https://www.example.com/more, finish 1, finish 2, finish 0]", events.toString());
    }
}
