package com.ralrenor.mq;

import android.app.Activity;
import android.os.Bundle;

/**
 * How a game uses the library: its first Activity shows the consent dialog before the game starts.
 */
public class ExampleActivity extends Activity {

    /**
     * Package-private so tests can reach the dialog.
     */
    d2_1 dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new d2_1(this);
        dialog.setDialogGameType("游戏");
        dialog.setTitle("用户协议与隐私政策")
                .setMessage("欢迎来到游戏！请阅读并同意以下协议后开始游戏。")
                .setOnClickBottomListener(new d2_1.OnClickBottomListener() {
                    public void onPositiveClick() {
                        // Accept only closes the dialog; this activity stays as the game's.
                        dialog.dismiss(); // the game goes on
                    }

                    public void onNegtiveClick() {
                        // Decline ends the activity without dismissing the dialog first.
                        finish();
                    }
                })
                .show();
    }
}
