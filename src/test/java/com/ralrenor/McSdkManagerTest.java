/*
 * Runs McSdkManager under Robolectric, checking that getStr finds a tagged value after its key,
 * that getAssetFile reads assets, and that yhxy and ysxy each show their document in a dialog.
 * assertDocument is public and static so that DialogTest can reuse it after tapping a link. Every
 * test uses the same instance from getInstance.
 */
package com.ralrenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class McSdkManagerTest {

    private final McSdkManager manager = McSdkManager.getInstance();

    @Test
    public void getStrFindsTheValueAfterItsKey() {
        // The first "<string>" belongs to "Other", but getStr only searches after the key, so it
        // returns "0" and not "9".
        String text = "Other<string>9</string>\nCheck_Agree<string>0</string>\n";
        assertEquals("0", manager.getStr(text, "Check_Agree", "<string>", "</string>"));
        assertEquals("", manager.getStr(text, "Missing", "<string>", "</string>"));
        // There is no start tag after the key, so the result is "".
        assertEquals("", manager.getStr("Check_Agree 0", "Check_Agree", "<string>", "</string>"));
        // The start tag is found but no end tag follows it, so the result is also "".
        assertEquals("", manager.getStr("Check_Agree<string>0", "Check_Agree", "<string>", "</string>"));
    }

    @Test
    public void configTxtShipsCheckAgreeOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String config = manager.getAssetFile(activity, "config.txt");
        // The shipped config.txt must hold Check_Agree 1, and DialogTest also relies on this
        // value.
        assertEquals("1", manager.getStr(config, "Check_Agree", "<string>", "</string>"));
        // Opening a missing asset throws an IOException, which getAssetFile catches before
        // returning "".
        assertEquals("", manager.getAssetFile(activity, "missing.txt"));
    }

    @Test
    public void yhxyAndYsxyShowTheirDocuments() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The expected message is read from the same asset file that yhxy shows.
        manager.yhxy(activity);
        assertDocument("用户服务协议", manager.getAssetFile(activity, "yhxy.txt"));
        manager.ysxy(activity);
        assertDocument("隐私政策", manager.getAssetFile(activity, "ysxy.txt"));
    }

    public static void assertDocument(String title, String text) {
        // Runs pending main-looper work, so the dialog has finished showing before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        // Checks that the asset's text begins with its title.
        assertTrue(text.startsWith(title));
        assertEquals(text, shadowOf(dialog).getMessage().toString());
        // The positive button has a null listener, and the click still closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
