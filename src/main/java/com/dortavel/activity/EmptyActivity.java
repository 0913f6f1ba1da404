/*
 * Relays to the broadcast play screen and passes its result back. onCreate copies the broadcast,
 * isReceived, from and position extras into an Intent for BroadcastPlayActivity and starts it for
 * result with request code 5. onActivityResult turns an OK reply into this activity's own result
 * before finishing.
 */
package com.dortavel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.dortavel.R;
import com.dortavel.log.LogCat;

/**
 * 打开广播播放页并回传其结果的中转类
 *
 */
public class EmptyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        // Missing extras fall back to null, false and -1 and are forwarded as they are.
        String broadcast = getIntent().getStringExtra("broadcast");
        boolean isReceived = getIntent().getBooleanExtra("isReceived", false);
        int from = getIntent().getIntExtra("from", -1);
        int position = getIntent().getIntExtra("position", -1);
        LogCat.e("position" + position);
        Intent intent = new Intent();
        intent.setClass(EmptyActivity.this, BroadcastPlayActivity.class);
        intent.putExtra("broadcast", broadcast);
        intent.putExtra("isReceived", isReceived);
        intent.putExtra("position", position);
        intent.putExtra("from", from);
        // Request code 5 must match the check in onActivityResult.
        startActivityForResult(intent, 5);
    }

    @Override
    protected void handlerBackKeyDown() {
        destoryCurrentActivity();
    }

    @Override
    protected void setHeadView(Button top_button, TextView top_text) throws Exception {
        //设置标题 目前不需要 传递空内容 保留方法

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent();
        // A result that is not OK, or one with a null data Intent, skips everything, so this
        // activity keeps running.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                int from = data.getIntExtra("from", -1);
                // When from is -1 no result is set, so the caller receives the default
                // RESULT_CANCELED. The Intent is only returned, not started, though its class is
                // set to MyBroadcastActivity.
                if (from != -1) {
                    intent.setClass(EmptyActivity.this, MyBroadcastActivity.class);
                    intent.putExtra("broadcastId", data.getStringExtra("broadcastId"));
                    intent.putExtra("isRefresh", data.getBooleanExtra("isRefresh", false));
                    intent.putExtra("position", data.getIntExtra("position", -1));
                    intent.putExtra("from", data.getIntExtra("from", -1));
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
                destoryCurrentActivity();
            }
        }
    }
}
