package com.ralrenor.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.ralrenor.McSdkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    private final List<String> calls = new ArrayList<>();

    private final d2_1.OnClickBottomListener listener1 = new d2_1.OnClickBottomListener() {
        public void onPositiveClick() { calls.add("positive"); }
        public void onNegtiveClick() { calls.add("negtive"); }
    };

    @After
    public void resetChannel() {
        McSdkManager.getInstance().umChannel = "";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static View view(View layout, String tag) {
        return layout.findViewWithTag(tag);
    }

    private d2_1 show1(d2_1 dialog) {
        dialog.setOnClickBottomListener(listener1).show();
        idle();
        return dialog;
    }

    @Test
    public void variant1ShowsFromTheExample() {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        idle();
        View layout = activity.dialog.layoutView;
        assertTrue(activity.dialog.isShowing());
        assertEquals("用户协议与隐私政策", ((TextView) view(layout, "title_sdk")).getText().toString());
        assertEquals(View.VISIBLE, view(layout, "title_sdk").getVisibility());
        assertEquals("欢迎来到游戏！请阅读并同意以下协议后开始游戏。",
                ((TextView) view(layout, "message_sdk")).getText().toString());
        Spanned agree = (Spanned) ((TextView) view(layout, "agree_text")).getText();
        assertEquals("阅读并同意《用户服务协议》和《隐私政策》。", agree.toString());
        for (String link : new String[] {"《用户服务协议》", "《隐私政策》"}) {
            int start = agree.toString().indexOf(link);
            int end = start + link.length();
            assertEquals(1, agree.getSpans(start, end, ClickableSpan.class).length);
            ForegroundColorSpan[] colour = agree.getSpans(start, end, ForegroundColorSpan.class);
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
        BitmapDrawable logo = (BitmapDrawable) view(layout, "title_image").getBackground();
        assertEquals(192, logo.getBitmap().getWidth());
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals(screenWidth, layout.getLayoutParams().width);
        assertEquals(screenWidth * 4 / 5, view(layout, "scrollTextView_sdk").getLayoutParams().width);
    }

    @Test
    public void variant2ShowsAgreeImageAndTakesFiveQuartersOfTheHeightInLandscape() {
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
        assertEquals(height * 5 / 4, dialog.layoutView.getLayoutParams().width);
        assertEquals(height * 5 / 4, dialog.layoutView.getWidth());
    }
}
