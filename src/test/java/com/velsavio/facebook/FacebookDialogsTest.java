/*
 * Opens the Facebook share, invite and game-request dialogs through ShareModule, AppRequestModule
 * and GameRequestModule. It answers each dialog's activity with a chosen result and checks which
 * callback line reaches the engine. Each check runs in order: a module call starts the dialog for
 * a result, answer() returns that result and plays a frame, then lastLine() reads the newest
 * matching engine line. Reading before the frame would see an older line or none.
 */
package com.velsavio.facebook;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.velsavio.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FacebookDialogsTest {

    private Activity activity;
    private ShadowActivity shadow;

    @Before
    public void startApp() {
        activity = GameHost.start();
        shadow = shadowOf(activity);
        // The SDK is initialized and its pending work run before any dialog opens.
        Manager.initFacebookSDK();
        GameHost.idle();
    }

    /** Checks the next dialog started, answers it with the result, plays a frame; returns its Intent. */
    private Intent answer(String action, int resultCode, Intent data) {
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(action, intent.getAction());
        shadow.receiveResult(intent, resultCode, data);
        GameHost.frame();
        return intent;
    }

    /**
     * GameHost.engine() must return a list that can be changed, and if no line starts with prefix,
     * get(-1) throws.
     */
    private static String lastLine(String prefix) {
        List<String> lines = GameHost.engine();
        lines.removeIf(line -> !line.startsWith(prefix));
        return lines.get(lines.size() - 1);
    }

    @Test
    public void shareLinkWithHashtagSucceeds() {
        ShareModule.shareLinkContent("http://s/1", "#stars");
        // RESULT_OK with an empty Intent counts as success; the link and hashtag travel as extras
        // on the dialog's own Intent.
        Intent intent = answer(ShareDialog.ACTION, RESULT_OK, new Intent());
        assertEquals("http://s/1", intent.getStringExtra("link"));
        assertEquals("#stars", intent.getStringExtra("hashtag"));
        assertEquals("ShareModule.nativeOnSuccess()", lastLine("ShareModule."));
    }

    @Test
    public void otherSharesCancelAndFail() {
        ShareModule.shareLinkContent("http://s/2", "");
        // An empty hashtag adds no extra, and a cancel with no data reports nativeOnCancel.
        assertFalse(answer(ShareDialog.ACTION, RESULT_CANCELED, null).hasExtra("hashtag"));
        assertEquals("ShareModule.nativeOnCancel()", lastLine("ShareModule."));
        ShareModule.shareToMessenger("http://s/3");
        // An "error" extra overrides RESULT_OK, and its text is passed to nativeOnError.
        answer(MessageDialog.ACTION, RESULT_OK, new Intent().putExtra("error", "No Messenger"));
        assertEquals("ShareModule.nativeOnError(\"No Messenger\")", lastLine("ShareModule."));
        // With the last argument false, the Open Graph action goes through the share dialog with
        // its type as an extra.
        ShareModule.shareOpenGraphContent(new ShareOpenGraphAction.Builder().setActionType("games.celebrate").build(), "game", false);
        Intent intent = answer(ShareDialog.ACTION, RESULT_OK, new Intent());
        assertEquals("games.celebrate", intent.getStringExtra("action_type"));
        assertEquals("ShareModule.nativeOnSuccess()", lastLine("ShareModule."));
    }

    @Test
    public void createSharePhotoDecodesAMutableBitmap() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3 by 2 PNG; decoding must give back a mutable bitmap 3 pixels wide and keep the
        // user-generated flag.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        SharePhoto photo = ShareModule.createSharePhoto(png.toByteArray(), true);
        assertTrue(photo.getBitmap().isMutable());
        assertEquals(3, photo.getBitmap().getWidth());
        assertTrue(photo.getUserGenerated());
        // Bytes that are not an image give a photo with a null bitmap rather than an exception.
        assertNull(ShareModule.createSharePhoto(new byte[] {1, 2, 3}, false).getBitmap());
    }

    @Test
    public void appInviteDialog() {
        // Registers a handler for the invite action so the dialog can be shown.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(AppInviteDialog.ACTION), new ResolveInfo());
        AppRequestModule.showAppInviteDialog("http://a/l", "http://a/i", "CODE", "Half");
        Intent intent = answer(AppInviteDialog.ACTION, RESULT_OK, new Intent());
        assertEquals("CODE", intent.getStringExtra("promo_code"));
        assertEquals("Half", intent.getStringExtra("promo_text"));
        assertEquals("AppRequestModule.onNativeSuccess()", lastLine("AppRequestModule."));
        AppRequestModule.showAppInviteDialog("http://a/l", "http://a/i", "CODE", "Half");
        answer(AppInviteDialog.ACTION, RESULT_CANCELED, null);
        // onNativeFailure's first argument is true for a cancel and false for an error, as the
        // next case shows.
        assertEquals("AppRequestModule.onNativeFailure(true, \"User Cancelled the dialog\")", lastLine("AppRequestModule."));
        AppRequestModule.showAppInviteDialog("http://a/l", "http://a/i", "CODE", "Half");
        answer(AppInviteDialog.ACTION, RESULT_OK, new Intent().putExtra("error", "Offline"));
        assertEquals("AppRequestModule.onNativeFailure(false, \"Offline\")", lastLine("AppRequestModule."));
    }

    @Test
    public void gameRequestDialog() {
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(GameRequestDialog.ACTION), new ResolveInfo());
        // Recipients go in the "to" extra, and an empty suggestion set adds no "suggestions"
        // extra.
        GameRequestModule.showGameRequestDialog("Play", "Join me", "obj", new HashSet<>(Set.of("1", "2")), new HashSet<>(),
                "d", GameRequestContent.ActionType.SEND, GameRequestContent.Filters.APP_USERS);
        Intent intent = answer(GameRequestDialog.ACTION, RESULT_OK, new Intent().putExtra("request", "r1")
                .putStringArrayListExtra("to", new ArrayList<>(List.of("1", "2", "1"))));
        assertEquals(Set.of("1", "2"), new HashSet<>(intent.getStringArrayListExtra("to")));
        assertFalse(intent.hasExtra("suggestions"));
        assertEquals("GameRequestModule.onNativeSuccess(\"r1\", [1, 2])", lastLine("GameRequestModule."));
        GameRequestModule.showGameRequestDialog("Play", "Join me", "obj", new HashSet<>(), new HashSet<>(Set.of("3")),
                "d", GameRequestContent.ActionType.ASKFOR, GameRequestContent.Filters.APP_NON_USERS);
        // With no recipients and one suggestion, only "suggestions" is sent, and a cancel gives
        // the same failure text as the invite dialog.
        intent = answer(GameRequestDialog.ACTION, RESULT_CANCELED, null);
        assertFalse(intent.hasExtra("to"));
        assertEquals(List.of("3"), intent.getStringArrayListExtra("suggestions"));
        assertEquals("GameRequestModule.onNativeFailure(true, \"User Cancelled the dialog\")", lastLine("GameRequestModule."));
    }
}
