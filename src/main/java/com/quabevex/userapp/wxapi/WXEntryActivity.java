/*
 * Receives WeChat's callbacks by passing each delivered intent to WXApi.handleIntent, both on
 * creation and when an existing instance gets a new intent. A response becomes an in-app broadcast
 * whose EXTRA_OK is true only for ERR_OK, and each callback finishes the activity.
 */
package com.quabevex.userapp.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The activity that WeChat calls back with the outcome of a share.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /** Broadcast within this app with the outcome of a share in EXTRA_OK. */
    public static final String ACTION_SHARE_RESULT = "com.quabevex.userapp.action.WX_SHARE_RESULT";
    public static final String EXTRA_OK = "ok";

    private WXApi mWxApi;

    public static void setWXShareResult(Context context, boolean ok) {
        Intent intent = new Intent(ACTION_SHARE_RESULT);
        // setPackage keeps the broadcast to receivers inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_OK, ok);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxApi = new WXApi(getApplication());
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the latest delivery rather than the one that created
        // the activity.
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        setWXShareResult(this, resp.errCode == BaseResp.ErrCode.ERR_OK);
        finish();
    }
}
