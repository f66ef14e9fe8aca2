/*
 * Exercises the own profile's picture editor under Robolectric on a screen at least 1000dp high.
 * It covers choosing a built-in avatar and background, picking, cropping and uploading a custom
 * photo held for review, and showing and scanning QR codes. Each test reaches its screen through
 * the editor and page helpers, which wait until the target fragment is the body's only fragment
 * before touching it. Results are checked at both ends: in the views the player sees, and in the
 * profile the stub server returns from profile.get. A process-wide system property about uploads
 * is set by one test and cleared after every test.
 */
package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.awaitShows;
import static com.sellerex.titan.GameRun.findText;
import static com.sellerex.titan.GameRun.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.sellerex.id.R;
import com.sellerex.id.ui.ConfirmDialogFragment;
import com.sellerex.id.ui.CustomDialogFragment;
import com.sellerex.id.ui.InfoDialogFragment;
import com.sellerex.id.ui.customprofileimage.ProfileImageCropFragment;
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment;
import com.sellerex.id.ui.profile.ProfileFragment;
import com.sellerex.id.ui.profileimageeditor.ProfileImageEditorFragment;
import com.sellerex.id.ui.publicprofile.PublicProfileFragment;
import com.sellerex.id.ui.scancode.ScanCodeFragment;
import com.sellerex.id.util.AvatarElements;
import com.sellerex.id.util.ProfileUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The own profile's picture: another avatar and background from the editor, a custom photo picked and uploaded, and the QR code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AvatarTest {
    @Rule
    public final GameRun run = new GameRun();

    @After
    public void stop() throws Exception {
        // System properties live for the whole JVM, so the upload setting is cleared after each
        // test; otherwise a later test would still see it.
        System.clearProperty("stubserver.holdUploads");
    }

    /** Ann (with a name and an avatar) logs in and opens her profile's picture editor. */
    private View editor() throws Exception {
        // Befriending another player gives this player a name and an avatar on the server, so
        // opening the window leads to the profile rather than to onboarding.
        run.server.befriend("ann@test.example", "Ann", "cy@test.example", "Cy");
        run.preload();
        run.logIn("ann@test.example");
        run.open("");
        await("the profile", () -> run.body() instanceof ProfileFragment);
        // performClick returns true only when a click listener ran, so the test fails here if the
        // profile picture is not clickable.
        assertTrue(run.main.findViewById(R.id.profile_image).performClick());
        return page(ProfileImageEditorFragment.class);
    }

    /** The page's view once it is the window's only body: its transition is over, as the player sees it before tapping. */
    private View page(Class<?> page) throws InterruptedException {
        // Fragments are filtered by the body container id and there must be exactly one. During a
        // transition the outgoing page is still attached to the body, so a count of one means the
        // animation is over.
        await(page.getSimpleName() + " alone", () -> page.isInstance(run.body())
                && run.main.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.body).count() == 1);
        return run.body().requireView();
    }

    /**
     * RecyclerView creates view holders only during layout, so a position may have no holder yet.
     * The await keeps the tap from dereferencing null.
     */
    private static void tap(RecyclerView list, int position) throws InterruptedException {
        await("item " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        GameRun.tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void editorSavesAnotherAvatarAndBackground() throws Exception {
        View editor = editor();
        awaitShows(editor, R.id.saveButton, "account_profile_wizard_btn_save");
        awaitShows(editor, R.id.cancelButton, "account_profile_wizard_btn_cancel");
        // The test taps position 1 of the avatars and position 2 of the backgrounds. The expected
        // string below is built from the same positions in ProfileUtil's lists, so it follows the
        // list order.
        tap(editor.findViewById(R.id.avatar_images), 1);
        tap(editor.findViewById(R.id.avatar_backgrounds), 2);
        String avatar = new AvatarElements(ProfileUtil.INSTANCE.getAvatarNames().get(1), ProfileUtil.INSTANCE.getAvatarBackgrounds().get(2))
                .getAvatarString();
        // This pins position 1 of the avatar list to the knight avatar. A reordered list fails
        // here, with a clear message, rather than at the server check.
        assertTrue(avatar.startsWith("0,knight,"));
        GameRun.tap(editor.findViewById(R.id.saveButton));

        // The game hears the save as a setProfile call carrying the name and the same avatar
        // string. Waiting for it puts the server check after the save has happened.
        run.awaitGame("setProfile name=Ann image=" + avatar + " ");
        String ann = run.token("ann@test.example");
        // The avatar string stored on the server must equal the one built locally from the list
        // positions.
        assertEquals(avatar, post("social/v3/profile.get", "", ann).getJSONObject("avatarImage").getString("image"));
    }

    @Test
    public void customPhotoPickedCroppedAndUploadedIsHeldForReview() throws Exception {
        // This must be set before the editor opens, so the upload setting is in place when the
        // cropped photo is sent.
        System.setProperty("stubserver.holdUploads", "true");
        View editor = editor();
        GameRun.tap(editor.findViewById(R.id.upload_custom_image_button));
        // The chooser is a BottomSheetDialog. getLatestDialog returns the dialog shown last, and
        // isShowing rules out one that is already dismissed.
        await("the image chooser", () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        View chooser = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        awaitShows(chooser, R.id.choose, "account_profile_wizard_choose_image");
        awaitShows(chooser, R.id.cancel, "account_profile_wizard_btn_cancel");
        GameRun.tap(chooser.findViewById(R.id.choose));

        // The gallery answers the pick with a content Uri of a picture that the media provider serves.
        ShadowActivity.IntentForResult pick = shadowOf(run.main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/42");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The photo is an 800 by 600 PNG. The quality of 100 is ignored because PNG is lossless.
        // Registering the bytes under the Uri makes reads through the content resolver return
        // them.
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(run.main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // The result is delivered to the recorded request intent, so the editor matches it to its
        // own pick request.
        shadowOf(run.main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        View crop = page(ProfileImageCropFragment.class);
        // The crop view gets its drawable only after the stream is decoded, so confirming earlier
        // would crop nothing.
        await("the picture to crop", () -> ((ImageView) crop.findViewById(R.id.crop_image)).getDrawable() != null);
        GameRun.tap(crop.findViewById(R.id.confirm_button));
        // Other popups can use the same popupDialog tag, so the text check tells the review notice
        // apart.
        await("the review notice", () -> run.main.getSupportFragmentManager().findFragmentByTag("popupDialog") instanceof CustomDialogFragment
                && findText(((CustomDialogFragment) run.main.getSupportFragmentManager().findFragmentByTag("popupDialog")).requireView(),
                        "Picture in review") != null);
        GameRun.tap(((CustomDialogFragment) run.main.getSupportFragmentManager().findFragmentByTag("popupDialog")).requireView().findViewById(R.id.button));
        editor = run.body().requireView(); // the editor's view again, made anew after the crop page
        // The cancel button for the custom image is visible, which shows the cropped photo reached
        // the editor before the save.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.cancel_custom_image_button).getVisibility());
        GameRun.tap(editor.findViewById(R.id.saveButton));

        // under_review is looked up inside the profile image view, so the review badge must sit on
        // that picture.
        await("the profile with the photo under review", () -> run.body() instanceof ProfileFragment
                && run.main.findViewById(R.id.profile_image).findViewById(R.id.under_review).isShown());
        // The review entry is kept whole so the last assertion can compare it as JSON text.
        JSONObject review = post("social/v3/profile.get", "", run.token("ann@test.example")).getJSONObject("underReviewImageURL");
        // The URL's prefix shows that the upload was stored and given an image address by the stub
        // server.
        assertTrue(review.getString("URL").startsWith("https://cdn.test.example/images/"));

        // The editor, opened again and left for another app and back, keeps the photo in review.
        assertTrue(run.main.findViewById(R.id.profile_image).performClick());
        page(ProfileImageEditorFragment.class);
        run.leaveAndReturn();
        // Twenty rounds of idling the main looper, with 50 ms sleeps between them, give about one
        // second. That leaves time for work started off the main thread to post its results back.
        for (int i = 0; i < 20; i++, Thread.sleep(50)) shadowOf(Looper.getMainLooper()).idle(); // a call it makes reaches the server
        // Comparing the full JSON text shows the review entry is unchanged in every field after
        // the editor came back to the foreground.
        assertEquals(review.toString(), post("social/v3/profile.get", "", run.token("ann@test.example")).getJSONObject("underReviewImageURL").toString());
    }

    @Test
    public void qrCodeShownAndAScannedCodeLeadsToAFriendRequest() throws Exception {
        run.server.befriend("ann@test.example", "Ann", "cy@test.example", "Cy");
        // The second player never logs in to the app. Only his token and his link from the server
        // are needed, so the scanned code carries a real profile link.
        String bob = run.token("bob@test.example");
        String bobsLink = post("social/v3/profile.get", "", bob).getString("universalLink");
        shadowOf(run.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true); // a phone with a camera
        shadowOf(run.app.getApplication()).grantPermissions(Manifest.permission.CAMERA); // that the player let the game use
        run.preload();
        run.logIn("ann@test.example");
        run.open("");
        await("the profile", () -> run.body() instanceof ProfileFragment);
        assertTrue(run.main.findViewById(R.id.addFriendsButton).performClick());
        View invite = page(InviteFriendsFragment.class);
        // The QR code is drawn only after the player's link arrives, so the test waits for a
        // drawable before reading pixels.
        await("Ann's QR code", () -> ((ImageView) invite.findViewById(R.id.qr_code)).getDrawable() != null);
        Bitmap code = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.qr_code)).getDrawable()).getBitmap(); // that a scan reads
        // getPixels fills the array row by row, with the width as the stride. For example, a 300
        // by 300 code gives 90,000 ARGB ints.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // ZXing's HybridBinarizer turns luminance into black and white, and QRCodeReader decodes
        // the result. The text must equal the logged-in player's universal link on the server.
        assertEquals(post("social/v3/profile.get", "", run.token("ann@test.example")).getString("universalLink"), new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
        assertTrue(invite.findViewById(R.id.my_code_info_button).performClick());
        await("what the code is for", () -> run.main.getSupportFragmentManager().findFragmentByTag("popupDialog") instanceof InfoDialogFragment
                && findText(((InfoDialogFragment) run.main.getSupportFragmentManager().findFragmentByTag("popupDialog")).requireView(),
                        "This is your personal code. Friends can scan it to send you a friend request.") != null);
        ((InfoDialogFragment) run.main.getSupportFragmentManager().findFragmentByTag("popupDialog")).requireView().performClick();
        // Clicking the info dialog's view dismisses it, after which the popupDialog tag finds no
        // fragment.
        await("the info closed", () -> run.main.getSupportFragmentManager().findFragmentByTag("popupDialog") == null);

        assertTrue(invite.findViewById(R.id.scan_friends_code).performClick());
        // The scanner's decoder hands Bob's code to the camera view, as it does with a code it has read.
        BarcodeView camera = page(ScanCodeFragment.class).findViewById(R.id.camera_view);
        // BarcodeView keeps its decode handler in the private field resultHandler, reached here by
        // reflection. If the library renames the field, getDeclaredField throws
        // NoSuchFieldException.
        Field results = BarcodeView.class.getDeclaredField("resultHandler");
        results.setAccessible(true);
        // Sending zxing_decode_succeeded to that handler does what the decoder thread does after
        // reading a frame, so no camera frames are needed. The Result has no raw bytes or points,
        // and the BarcodeResult has no source data.
        Message.obtain((Handler) results.get(camera), com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(bobsLink, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();

        // Reading the other player's link opens his public profile with a confirm popup for the
        // friend request.
        await("Bob's profile and the friend request dialog", () -> run.body() instanceof PublicProfileFragment
                && run.main.getSupportFragmentManager().findFragmentByTag("popupDialog") instanceof ConfirmDialogFragment);
        GameRun.tap(((ConfirmDialogFragment) run.main.getSupportFragmentManager().findFragmentByTag("popupDialog")).requireView()
                .findViewById(R.id.okButton));
        // post throws checked exceptions, so the condition wraps them in AssertionError to fit
        // await.
        await("Ann's request at Bob's", () -> {
            try {
                JSONArray friends = post("social/v3/friends.list", "", bob).getJSONArray("friends");
                // There must be exactly one entry in the other player's list, with the status
                // REQUEST_RECEIVED.
                return friends.length() == 1 && "REQUEST_RECEIVED".equals(friends.getJSONObject(0).getJSONObject("relationship").getString("status"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
