/*
 * Tests d2_1 and d2_2 under Robolectric, both through their chained setters and through
 * ExampleActivity, which shows a d2_1 in onCreate. The tests check texts, link spans, buttons, the
 * checkbox, sizing against the display, and the accept, decline, back-key and link-tap paths.
 * Views are found by tag strings. After each test, resetChannel clears umChannel on the shared
 * McSdkManager, because the decline label depends on it.
 */
package com.ralrenor.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrenor.McSdkManager;
import com.ralrenor.McSdkManagerTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    /**
     * Holds the names of the listener1 callbacks in the order they run. JUnit builds a new
     * instance for each test, so this list starts empty in every test.
     */
    private final List<String> calls = new ArrayList<>();

    private final d2_1.OnClickBottomListener listener1 = new d2_1.OnClickBottomListener() {
        public void onPositiveClick() { calls.add("positive"); }
        public void onNegtiveClick() { calls.add("negtive"); }
    };

    /**
     * umChannel lives on the singleton, so a channel set in one test would otherwise carry into
     * the next.
     */
    @After
    public void resetChannel() {
        McSdkManager.getInstance().umChannel = "";
    }

    private static void idle() {
        // Runs the work posted to the main looper, so that show and layout have finished before
        // any view is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static View view(View layout, String tag) {
        return layout.findViewWithTag(tag);
    }

    /**
     * Attaches listener1 before showing, so that button clicks can be checked through calls.
     */
    private d2_1 show1(d2_1 dialog) {
        dialog.setOnClickBottomListener(listener1).show();
        idle();
        return dialog;
    }

    /**
     * Runs idle after setup because onCreate shows the dialog.
     */
    private static ExampleActivity example() {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void variant1ShowsFromTheExample() {
        ExampleActivity activity = example();
        View layout = activity.dialog.layoutView;
        assertTrue(activity.dialog.isShowing());
        assertEquals("用户协议与隐私政策", ((TextView) view(layout, "title_sdk")).getText().toString());
        assertEquals(View.VISIBLE, view(layout, "title_sdk").getVisibility());
        assertEquals("欢迎来到游戏！请阅读并同意以下协议后开始游戏。",
                ((TextView) view(layout, "message_sdk")).getText().toString());
        // The link formatting is held in spans, so the text is read as Spanned.
        Spanned agree = (Spanned) ((TextView) view(layout, "agree_text")).getText();
        assertEquals("阅读并同意《用户服务协议》和《隐私政策》。", agree.toString());
        // Each link must have exactly one ClickableSpan and one colour span that covers exactly
        // the bracketed text. For example, "《用户服务协议》" starts at index 5, and its end is 5 + 8 =
        // 13.
        for (String link : new String[] {"《用户服务协议》", "《隐私政策》"}) {
            int start = agree.toString().indexOf(link);
            int end = start + link.length();
            assertEquals(1, agree.getSpans(start, end, ClickableSpan.class).length);
            ForegroundColorSpan[] colour = agree.getSpans(start, end, ForegroundColorSpan.class);
            // 0xFF0000FF is opaque blue in ARGB.
            assertEquals(0xFF0000FF, colour[0].getForegroundColor());
            assertEquals(start, agree.getSpanStart(colour[0]));
            assertEquals(end, agree.getSpanEnd(colour[0]));
        }
        assertEquals("同意", ((Button) view(layout, "positive_sdk")).getText().toString());
        assertEquals("不同意", ((Button) view(layout, "negtive_sdk")).getText().toString());
        // config.txt ships Check_Agree 1: the box shows, unchecked
        CheckBox box = (CheckBox) view(layout, "agree_CheckBox");
        assertEquals(View.VISIBLE, box.getVisibility());
        assertFalse(box.isChecked());
        // The logo is identified by the width of its bitmap.
        BitmapDrawable logo = (BitmapDrawable) view(layout, "title_image").getBackground();
        assertEquals(192, logo.getBitmap().getWidth());
        // The layout takes the full display width, and the scroll area takes four fifths of it by
        // integer division; a width of 320 gives 256.
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals(screenWidth, layout.getLayoutParams().width);
        assertEquals(screenWidth * 4 / 5, view(layout, "scrollTextView_sdk").getLayoutParams().width);
        // No image was set, so the image view is gone.
        assertEquals(View.GONE, view(layout, "image_sdk").getVisibility());
    }

    @Test
    public void variant2ShowsAgreeImageAndTakesFiveQuartersOfTheHeightInLandscape() {
        // The landscape qualifier is set before the activity is built, so its display is wider
        // than it is tall.
        RuntimeEnvironment.setQualifiers("+land");
        Activity activity = activity();
        d2_2 dialog = new d2_2(activity);
        dialog.show();
        idle();
        Button positive = (Button) view(dialog.layoutView, "positive_sdk");
        assertEquals(160, ((BitmapDrawable) positive.getBackground()).getBitmap().getWidth());
        assertEquals("同意", positive.getText().toString());
        assertEquals(View.GONE, view(dialog.layoutView, "title_sdk").getVisibility());
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        assertTrue(width > height);
        // The width is five quarters of the height; a height of 320 gives 400. The test checks
        // both the layout params and the laid-out width.
        assertEquals(height * 5 / 4, dialog.layoutView.getLayoutParams().width);
        assertEquals(height * 5 / 4, dialog.layoutView.getWidth());
    }

    @Test
    public void acceptNeedsTheBoxChecked() {
        // This d2_2 has no listener, and clicking accept shows no toast.
        d2_2 bare = new d2_2(activity());
        bare.show();
        idle();
        view(bare.layoutView, "positive_sdk").performClick();
        assertNull(ShadowToast.getLatestToast());

        // ExampleActivity's dialog shows a long toast while the box is unchecked and stays open.
        // Once the box is checked, the listener dismisses it.
        ExampleActivity activity = example();
        View positive = view(activity.dialog.layoutView, "positive_sdk");
        positive.performClick();
        assertEquals("您需要勾选同意才能进入游戏", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertTrue(activity.dialog.isShowing());
        ((CheckBox) view(activity.dialog.layoutView, "agree_CheckBox")).setChecked(true);
        positive.performClick();
        assertFalse(activity.dialog.isShowing());
    }

    @Test
    public void declineCallsTheListenerAndItsLabelFollowsTheChannel() {
        ExampleActivity activity = example();
        view(activity.dialog.layoutView, "negtive_sdk").performClick();
        // The decline callback in ExampleActivity calls finish.
        assertTrue(activity.isFinishing());

        // Each row pairs a channel with the decline label expected for it. The last row expects
        // the same label that ExampleActivity shows with an empty channel.
        String[][] labels = {{"XM_store", "退出"}, {"OPPO_store", "拒绝"}, {"HW_store", "不同意"}};
        for (String[] label : labels) {
            McSdkManager.getInstance().umChannel = label[0];
            d2_1 dialog = show1(new d2_1(activity()));
            assertEquals(label[1], ((Button) view(dialog.layoutView, "negtive_sdk")).getText().toString());
        }
        // umChannel is still "HW_store" from the loop, yet the explicit setters decide both
        // labels.
        d2_1 dialog = show1(new d2_1(activity()).setPositive("进入").setNegtive("离开"));
        assertEquals("进入", ((Button) view(dialog.layoutView, "positive_sdk")).getText().toString());
        assertEquals("离开", ((Button) view(dialog.layoutView, "negtive_sdk")).getText().toString());
        view(dialog.layoutView, "negtive_sdk").performClick();
        // Only the decline callback runs, and only once.
        assertEquals(List.of("negtive"), calls);
    }

    @Test
    public void backKeyFinishesTheActivity() {
        ExampleActivity activity = example();
        // The back key is reported as handled and finishes the activity.
        assertTrue(activity.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingTheLinksShowsTheDocuments() {
        ExampleActivity activity = example();
        TextView agree = (TextView) view(activity.dialog.layoutView, "agree_text");
        Spanned text = (Spanned) agree.getText();
        String[][] links = {{"《用户服务协议》", "用户服务协议", "yhxy.txt"}, {"《隐私政策》", "隐私政策", "ysxy.txt"}};
        for (String[] link : links) {
            int start = text.toString().indexOf(link[0]);
            // The ClickableSpan at the first character of the link opens its document.
            // assertDocument closes that dialog before the next link is tapped, so
            // getLatestAlertDialog always returns the current one.
            text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(agree);
            McSdkManagerTest.assertDocument(link[1], McSdkManager.getInstance().getAssetFile(activity, link[2]));
        }
    }

    @Test
    public void singleHidesTheDeclineButton() {
        // With setSingle(true), d2_1 hides both the decline button and the column line, while d2_2
        // below keeps its line visible.
        d2_1 dialog1 = show1(new d2_1(activity()).setSingle(true));
        assertEquals(View.GONE, view(dialog1.layoutView, "negtive_sdk").getVisibility());
        assertEquals(View.GONE, view(dialog1.layoutView, "column_line_sdk").getVisibility());
        d2_2 dialog2 = new d2_2(activity()).setSingle(true);
        dialog2.show();
        idle();
        assertEquals(View.GONE, view(dialog2.layoutView, "negtive_sdk").getVisibility());
        assertEquals(View.VISIBLE, view(dialog2.layoutView, "column_line_sdk").getVisibility());
        // Calling show again after setSingle(false) makes the decline button visible once more.
        dialog2.setSingle(false).show();
        assertEquals(View.VISIBLE, view(dialog2.layoutView, "negtive_sdk").getVisibility());
    }

    @Test
    public void imageShowsWhenSet() {
        // Setting any drawable resource makes the image view visible.
        d2_1 dialog = show1(new d2_1(activity()).setImageResId(android.R.drawable.ic_dialog_info));
        ImageView image = (ImageView) view(dialog.layoutView, "image_sdk");
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
    }

    @Test
    public void getResIdFindsAResourceByName() {
        Activity activity = activity();
        // The id resolves to a layout in the com.ralrenor.mq package, and an unknown name gives 0.
        int id = d2_1.getResId(activity, "common_dialog_layout_sdk_1", "layout");
        assertEquals("com.ralrenor.mq:layout/common_dialog_layout_sdk_1", activity.getResources().getResourceName(id));
        assertEquals(0, d2_1.getResId(activity, "missing", "layout"));
    }
}
