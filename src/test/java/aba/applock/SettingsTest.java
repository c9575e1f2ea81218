/*
 * Drives HomeActivity's settings panel and the screens it opens. It covers Back handling, the
 * theme grid, the fake-screen switch and the background picture flow from gallery or camera
 * through CropRectangleActivity. Each test starts on a home screen with the setup step done and no
 * recorded broadcasts, so lastBroadcast sees only what the test triggered. Started activities are
 * answered by hand: the test peeks at the request, builds the next activity itself and feeds its
 * result back through receiveResult.
 */
package aba.applock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import aba.app.lock.applock.R;
import hit.widgets.HITApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings panel, Back and exit, themes, fake screen and background. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void openHome() {
        SettingHelper.getInstance().setLaunchedHelper(true);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(app).clearBroadcastIntents();
    }

    /**
     * Every click is followed by Ui.after(1000), so work the click schedules has run before the
     * next step.
     */
    private void click(int id) {
        home.findView(id).performClick();
        Ui.after(1000);
    }

    private String lastBroadcast() {
        // Reads the action of the newest broadcast; it throws if nothing was sent since openHome
        // cleared the list.
        return shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction();
    }

    private File picture(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Paints three vertical stripes, each a third of the width: for 600 by 200, x below 200 is
        // red, below 400 green and the rest blue.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, x < width / 3 ? Color.RED : x < 2 * width / 3 ? Color.GREEN : Color.BLUE);
            }
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saved as PNG, which is lossless, so the stripe colors survive exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Crops what the crop screen, opened by HomeActivity, shows, and hands the result back. */
    private void cropAndReturn() throws InterruptedException {
        // Peeked first so the original request is kept for receiveResult.
        Intent request = shadowOf(home).peekNextStartedActivityForResult().intent;
        CropRectangleActivity crop = Ui.openNext(home, CropRectangleActivity.class).get();
        crop.findViewById(R.id.crop).performClick();
        // Waits until the crop screen is finishing, so its result code is final; the data passed
        // back is null.
        Ui.until(crop::isFinishing);
        shadowOf(home).receiveResult(request, shadowOf(crop).getResultCode(), null);
    }

    /** A gallery's provider: its rows name the picture but have no orientation column. */
    public static class Pictures extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining methods are inert; only query and the registered input stream matter
            // to these tests.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void panelOpensAndClosesAndBackTogglesTheExitDialog() {
        click(R.id.button_setting);
        assertEquals(View.VISIBLE, home.setting_parent.getVisibility());
        click(R.id.change_background);
        assertEquals(View.VISIBLE, home.findView(R.id.child_change_background).getVisibility());
        // Until a custom background is saved, the remove option stays hidden.
        assertEquals(View.GONE, home.findView(R.id.remove_background).getVisibility());
        click(R.id.change_background);
        assertEquals(View.GONE, home.findView(R.id.child_change_background).getVisibility());
        click(R.id.empty);
        assertEquals(View.GONE, home.setting_parent.getVisibility());

        click(R.id.button_setting);
        // With the panel open, Back closes it and shows no dialog.
        home.onBackPressed();
        Ui.after(1000);
        assertEquals(View.GONE, home.setting_parent.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the panel closed, each Back toggles the exit dialog: shown, hidden, shown again.
        // Its positive button finishes the activity.
        home.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        home.onBackPressed();
        assertFalse(exit.isShowing());
        home.onBackPressed();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void themeChoiceIsSavedAndChecked() throws InterruptedException {
        click(R.id.theme);
        ThemeActivity themes = Ui.openNext(home, ThemeActivity.class).get();
        GridView grid = themes.findViewById(R.id.grid);
        // Four themes, with the current one marked by a left compound drawable on item 0.
        assertEquals(4, grid.getChildCount());
        assertNotNull(((TextView) grid.getChildAt(0).findViewById(R.id.text)).getCompoundDrawables()[0]);

        // Position 2 maps to ThemeUtil.ID_ITEM.LIGHT. Choosing it saves the theme, broadcasts the
        // change and moves the mark from item 0 to item 2 after relayout.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Ui.until(() -> !grid.isLayoutRequested());
        assertEquals(ThemeUtil.ID_ITEM.LIGHT, ThemeUtil.getID());
        assertEquals(BroadCastLib.ACTION_CHANGE_THEME, lastBroadcast());
        assertNull(((TextView) grid.getChildAt(0).findViewById(R.id.text)).getCompoundDrawables()[0]);
        assertNotNull(((TextView) grid.getChildAt(2).findViewById(R.id.text)).getCompoundDrawables()[0]);

        themes.findViewById(R.id.back).performClick();
        assertTrue(themes.isFinishing());
    }

    @Test
    public void fakeSwitchIsSavedAndEnablesThePreview() {
        click(R.id.text_fake_screen);
        SettingFakeActivity fake = Ui.openNext(home, SettingFakeActivity.class).get();
        View ok = fake.findViewById(R.id.fake_ok_button);
        // The preview button stays disabled until the fake screen is switched on.
        assertFalse(ok.isEnabled());

        ((SwitchCompat) fake.findViewById(R.id.fake_screen)).toggle();
        assertTrue(SettingHelper.getInstance().isFake());
        assertEquals(BroadCastLib.ACTION_USING_FAKE_SCREEN, lastBroadcast());
        assertTrue(ok.isEnabled());
        // In the preview a short click only shows the not-valid toast, and a long click shows the
        // long-click toast.
        ok.performClick();
        assertEquals(fake.getString(R.string.msg_not_valid), ShadowToast.getTextOfLatestToast());
        ok.performLongClick();
        assertEquals(fake.getString(R.string.msg_long_click_okay), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPictureIsCroppedToScreenShapeThenRemoved() throws Exception {
        click(R.id.button_setting);
        click(R.id.change_background);
        click(R.id.change_background_from_gallery);
        Intent pick = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Consumes the pick request so the crop launch becomes the next started activity for
        // cropAndReturn.
        shadowOf(home).getNextStartedActivity();
        Robolectric.setupContentProvider(Pictures.class, "pictures");
        Uri picked = Uri.parse("content://pictures/1");
        // The provider answers the metadata query, while the registered stream supplies the 600 by
        // 200 striped PNG.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(picture(600, 200)));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        cropAndReturn();

        assertTrue(SettingHelper.getInstance().isUsingCustomBackground());
        Bitmap saved = BitmapFactory.decodeFile(new File(app.getFilesDir(), "background.png").getPath());
        // The saved file is scaled to the default screen size and both far corners are green, so
        // the crop kept a region inside the middle stripe.
        assertEquals(HITApp.SCREEN_DEFAULT_WIDTH, saved.getWidth());
        assertEquals(HITApp.SCREEN_DEFAULT_HEIGTH, saved.getHeight());
        assertEquals(Color.GREEN, saved.getPixel(0, 0));
        assertEquals(Color.GREEN, saved.getPixel(saved.getWidth() - 1, saved.getHeight() - 1));
        assertEquals(View.VISIBLE, home.findView(R.id.remove_background).getVisibility());

        click(R.id.button_setting);
        click(R.id.change_background);
        // Removing clears the flag, broadcasts the background change and hides the remove option
        // again.
        click(R.id.remove_background);
        assertFalse(SettingHelper.getInstance().isUsingCustomBackground());
        assertEquals(BroadCastLib.ACTION_CHANGE_BACKGROUND, lastBroadcast());
        assertEquals(View.GONE, home.findView(R.id.remove_background).getVisibility());
    }

    @Test
    public void cameraPictureGoesToTheCropWithItsFileUri() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers a camera activity so the capture intent resolves and the camera option can
        // start it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        click(R.id.change_background_from_camera);
        Intent capture = shadowOf(home).peekNextStartedActivityForResult().intent;
        shadowOf(home).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the striped picture to the file path the capture request gave in EXTRA_OUTPUT.
        picture(600, 200).renameTo(new File(output.getPath()));
        // The capture result carries no data, so HomeActivity must pass the output URI to the crop
        // screen itself, under the DATA extra.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(output, shadowOf(home).peekNextStartedActivityForResult().intent.getParcelableExtra("DATA"));
        cropAndReturn();

        assertTrue(SettingHelper.getInstance().isUsingCustomBackground());
    }

    @Test
    public void unreadablePictureIsReportedAndClosesTheCrop() {
        // The URI names a file that does not exist in the temporary folder, so reading it fails
        // during setup.
        Intent open = new Intent(app, CropRectangleActivity.class).setData(Uri.fromFile(new File(folder.getRoot(), "missing.png")));
        CropRectangleActivity crop = Robolectric.buildActivity(CropRectangleActivity.class, open).setup().get();

        assertEquals(app.getString(R.string.mess_error_crop), ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
    }
}
