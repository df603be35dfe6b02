/*
 * Turns a JSON share request, passed in as an intent extra, into a webpage share through WXApi,
 * either at once or after the user picks a target button. share() starts the activity with the
 * string, onCreate parses it in doShare, and shareOnThread closes the screen and sends from a
 * worker thread. Failures in parsing or sending are reported to WXEntryActivity.setWXShareResult
 * as false; a successful send is not reported here.
 */
package com.quabevex.userapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quabevex.userapp.wxapi.WXApi;
import com.quabevex.userapp.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;

public class WXShareDlg extends Activity {

    private WXApi mWxApi;
    /**
     * Lowest value of getWXAppSupportAPI() at which the timeline scene is offered; below it only
     * the session scene is used.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = Build.TIMELINE_SUPPORTED_SDK_INT;
    /**
     * The data string must be a JSON object; it travels under the "share_data" extra that onCreate
     * reads back.
     */
    public static void share(Activity from, String data) {
        Intent i = new Intent(from, WXShareDlg.class);
        i.putExtra("share_data", data);
        from.startActivity(i);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_share_to);
        setTitle(R.string.share_to);
        mWxApi = new WXApi(getApplication());
        String shareData = getIntent().getStringExtra("share_data");
        // With a missing or empty extra no listeners are set, so the buttons do nothing and the
        // screen stays open until closed.
        if (!TextUtils.isEmpty(shareData)) {
            doShare(shareData);
        }

    }

    private void doShare(String info) {
        try {
            JSONObject object = new JSONObject(info);
            // optString returns an empty string for absent keys, so a partial object still shares
            // with blank fields instead of throwing.
            final String url = object.optString("url");
            final String title = object.optString("title");
            final String pic = object.optString("pic");
            final String desc = object.optString("desc");
            String shareType = object.optString("shareType");

            int wxSdkVersion = mWxApi.getWXAppSupportAPI();

            // For an older client no choice is offered: the share goes to the session scene
            // straight away and this screen finishes.
            if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) {
                shareOnThread(url, title, pic, desc, SendMessageToWX.Req.WXSceneSession);
            } else {
                View.OnClickListener friendShare = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareOnThread(url, title, pic, desc, SendMessageToWX.Req.WXSceneSession);
                    }
                };

                View.OnClickListener timelineShare = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareOnThread(url, title, pic, desc, SendMessageToWX.Req.WXSceneTimeline);
                    }
                };

                findViewById(R.id.wx_timeline).setOnClickListener(timelineShare);
                findViewById(R.id.wx_friend).setOnClickListener(friendShare);

            }

        } catch (Exception e) {
            e.printStackTrace();
            setWXShareResult(false);
            finish();
        }
    }

    private void setWXShareResult(boolean ok) {
        WXEntryActivity.setWXShareResult(this, ok);
    }

    /**
     * finish() comes first so the screen closes at once; sendWebpage then runs off the main
     * thread, and a false return or any exception reports a failed share.
     */
    private void shareOnThread(final String url, final String title, final String pic, final String desc, final int to) {
        finish();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean ok = mWxApi.sendWebpage(url, title, pic, desc, to);
                    if (!ok) {
                        setWXShareResult(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setWXShareResult(false);
                }
            }
        }).start();
    }
}
