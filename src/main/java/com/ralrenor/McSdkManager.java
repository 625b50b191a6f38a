package com.ralrenor;

import android.app.AlertDialog;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The game's side of the consent dialogs: its channel name, its settings read from the assets and
 * the two documents that the agreement line links to.
 */
public class McSdkManager {

    /**
     * Created lazily on first call and shared by every caller, so a umChannel set once is seen by
     * every later dialog.
     */
    private static McSdkManager instance;

    /** The game's channel name, set by the game, e.g. "XM…" or "OPPO…". */
    public String umChannel = "";

    public static McSdkManager getInstance() {
        if (instance == null) {
            instance = new McSdkManager();
        }
        return instance;
    }

    /** The whole asset as UTF-8 text, or "" when it cannot be read. */
    public String getAssetFile(Context actContext, String fileName) {
        try {
            InputStream is = actContext.getResources().getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = is.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            is.close();
            // Decoding happens only after every byte is collected, so a multi-byte UTF-8 character
            // split across two 4096-byte reads still comes out whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only through the catch, so a missing asset gives "" rather than an exception.
        return "";
    }

    /** The text between the first startTag after key and the next endTag, or "" when missing. */
    public String getStr(String text, String key, String startTag, String endTag) {
        // Matches the first occurrence anywhere, including inside a longer name earlier in the
        // text.
        int keyIndex = text.indexOf(key);
        if (keyIndex == -1) {
            return "";
        }
        // Searching from the end of the key skips earlier entries' tags: in
        // "Other<string>9</string>Check_Agree<string>0</string>" the key Check_Agree gives "0",
        // not "9".
        int start = text.indexOf(startTag, keyIndex + key.length());
        if (start == -1) {
            return "";
        }
        // Moves past the tag so the result holds only the value.
        start += startTag.length();
        int end = text.indexOf(endTag, start);
        if (end == -1) {
            return "";
        }
        return text.substring(start, end);
    }

    //用户服务协议
    public void yhxy(Context actContext) {
        showDocument(actContext, "用户服务协议", "yhxy.txt");
    }

    //隐私政策
    public void ysxy(Context actContext) {
        showDocument(actContext, "隐私政策", "ysxy.txt");
    }

    private void showDocument(Context actContext, String title, String fileName) {
        new AlertDialog.Builder(actContext)
                .setTitle(title)
                .setMessage(getAssetFile(actContext, fileName))
                .setPositiveButton("确定", null)
                .show();
    }
}
