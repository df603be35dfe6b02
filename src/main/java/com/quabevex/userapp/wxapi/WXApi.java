/*
 * Holds one IWXAPI, created and registered for APP_ID, and passes through its supported-API query
 * and its intent handling. sendWebpage wraps the URL, title and description in a WXMediaMessage,
 * adds a square thumbnail from pic when pic is non-empty, and hands WeChat a SendMessageToWX
 * request for the given scene.
 */
package com.quabevex.userapp.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * The app's calls into WeChat's OpenSDK.
 */
public class WXApi {

    /** The AppID that WeChat issues to this app: set the real one here. */
    public static final String APP_ID = "wx0000000000000000";
    /**
     * Width and height of the thumbnail in pixels; scaling to 100 by 100 ignores the picture's
     * aspect ratio.
     */
    private static final int THUMB_SIZE = 100;

    private IWXAPI mApi;

    public WXApi(Context context) {
        mApi = WXAPIFactory.createWXAPI(context, APP_ID, false);
        mApi.registerApp(APP_ID);
    }

    public int getWXAppSupportAPI() {
        return mApi.getWXAppSupportAPI();
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return mApi.handleIntent(intent, handler);
    }

    /**
     * Sends a web page to a friend (to = WXSceneSession) or to the timeline (to = WXSceneTimeline).
     * Fetches pic for the thumbnail, so it runs off the main thread.
     */
    public boolean sendWebpage(String url, String title, String pic, String desc, int to) throws Exception {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = desc;
        if (!TextUtils.isEmpty(pic)) {
            InputStream in = new URL(pic).openStream();
            try {
                // If pic does not decode, the bitmap is null and the scaling call throws, so no
                // request is sent.
                Bitmap bmp = BitmapFactory.decodeStream(in);
                msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
            } finally {
                in.close();
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Each request is tagged with webpage plus the current milliseconds, so separate shares
        // can be told apart in WeChat's response.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = to;
        // The result only says whether the request was handed over; the share's outcome comes back
        // later through WXEntryActivity.
        return mApi.sendReq(req);
    }
}
