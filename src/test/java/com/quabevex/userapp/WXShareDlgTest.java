/*
 * Tests WXShareDlg and WXEntryActivity under Robolectric, with WeChat present only as an installed
 * package whose metadata carries an OpenSDK level. share opens the dialog as the app would.
 * awaitRequest reads the intent sent to WeChat back into a SendMessageToWX.Req, and awaitResult
 * polls broadcasts for ACTION_SHARE_RESULT. The tests cover the timeline choice, a level too low
 * for that choice, a missing WeChat or bad data, and WeChat's answer passing through
 * WXEntryActivity.
 */
package com.quabevex.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.quabevex.userapp.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing to WeChat, with WeChat's stand-in: a package in Robolectric's package manager. */
@RunWith(RobolectricTestRunner.class)
public class WXShareDlgTest {

    /**
     * Share data as JSON; its url, title and desc are the values the request assertions look for.
     */
    private static final String DATA = "{\"url\": \"http://www.example.com/a\", \"title\": \"T\", \"desc\": \"D\"}";
    private final Application app = RuntimeEnvironment.getApplication();

    private void installWeChat(int apiLevel) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        // The package's OpenSDK level is stored in its metadata under this key. The tests pass two
        // values one apart so they fall on either side of the level that allows the timeline.
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", apiLevel);
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** Shares data as the app does, and opens the dialog that it starts. */
    private WXShareDlg share(String data) {
        Activity from = Robolectric.setupActivity(Activity.class);
        WXShareDlg.share(from, data);
        // Builds the dialog from the intent that share started, so the dialog gets the same extras
        // the app gives it.
        return Robolectric.buildActivity(WXShareDlg.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The request that the send thread hands to WeChat, read back with the SDK's own classes. */
    private SendMessageToWX.Req awaitRequest() throws InterruptedException {
        // Polls up to 100 times at 50 ms each, about five seconds, because the request is sent
        // from another thread.
        for (int i = 0; i < 100; i++) {
            Intent sent = shadowOf(app).getNextStartedActivity();
            if (sent != null) {
                assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
                // Rebuilding the Req from the intent's extras with the SDK's own constructor
                // checks what WeChat itself would read.
                return new SendMessageToWX.Req(sent.getExtras());
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no request reached WeChat");
    }

    /**
     * Returns EXTRA_OK from the first share-result broadcast, counting a missing extra as false,
     * or returns null if none arrives within about five seconds.
     */
    private Boolean awaitResult() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (WXEntryActivity.ACTION_SHARE_RESULT.equals(sent.getAction())) {
                    assertEquals(app.getPackageName(), sent.getPackage());
                    return sent.getBooleanExtra(WXEntryActivity.EXTRA_OK, false);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void timelineChoiceSendsTheWebpageToTheTimeline() throws Exception {
        installWeChat(0x21020001);
        WXShareDlg dlg = share(DATA);
        assertFalse(dlg.isFinishing());
        dlg.findViewById(R.id.wx_timeline).performClick();
        // The dialog is already finishing once the choice is made, while the request still goes
        // out in the background.
        assertTrue(dlg.isFinishing());

        SendMessageToWX.Req req = awaitRequest();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("http://www.example.com/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("T", req.message.title);
        assertEquals("D", req.message.description);
    }

    @Test
    public void belowTheTimelineLevelTheShareGoesToAFriendAtOnce() throws Exception {
        installWeChat(0x21020000);
        // At the lower level no choice is offered, and the dialog is already finishing after
        // setup.
        assertTrue(share(DATA).isFinishing());
        assertEquals(SendMessageToWX.Req.WXSceneSession, awaitRequest().scene);
    }

    @Test
    public void withoutWeChatOrWithBadDataTheResultIsFalse() throws Exception {
        // With checkActivities(true), starting an activity that nothing resolves throws, so with
        // no WeChat package installed the send fails.
        shadowOf(app).checkActivities(true);
        assertTrue(share(DATA).isFinishing());
        assertEquals(Boolean.FALSE, awaitResult());

        // Clearing the first case's broadcast keeps awaitResult from reading it again.
        shadowOf(app).clearBroadcastIntents();
        assertTrue(share("not json").isFinishing());
        assertEquals(Boolean.FALSE, awaitResult());
    }

    /** WeChat's answer, sent as WeChat sends it, through the SDK's own channel. */
    private Boolean answer(int errCode) throws InterruptedException {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        resp.toBundle(args.bundle);
        // The SDK's channel starts an activity in this package, and that intent is used to build
        // the WXEntryActivity below.
        MMessageActV2.send(app, args);
        // Clearing here leaves only the broadcast from this WXEntryActivity for awaitResult, so
        // the second answer in a test cannot read the first one's.
        shadowOf(app).clearBroadcastIntents();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(entry.isFinishing());
        return awaitResult();
    }

    @Test
    public void weChatsAnswerIsReportedAsTheShareResult() throws Exception {
        assertEquals(Boolean.TRUE, answer(BaseResp.ErrCode.ERR_OK));
        assertEquals(Boolean.FALSE, answer(BaseResp.ErrCode.ERR_USER_CANCEL));
    }
}
