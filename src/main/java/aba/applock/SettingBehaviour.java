/*
 * Drives the settings panel of a HomeActivity, using views and fields that belong to that
 * activity, so it must be built after the activity's layout exists. onSettingClick slides the
 * panel open and hide() slides it shut. The visibility of setting_parent records whether the panel
 * is open, and the visibility of child_change_background records whether the background submenu is
 * expanded. The camera and gallery entries launch external activities for a result. The three
 * result methods then carry the chosen image on to CropRectangleActivity with REQUEST_CROP.
 * captureUri is set when the camera is launched and read again when its result arrives, so those
 * two calls must happen in that order.
 */
package aba.applock;

import aba.app.lock.applock.R;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import hit.util.DebugLog;
import hit.util.SimpleAnimationListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runs the settings panel inside HomeActivity: its open and close animations, and the background
 * flow of camera or gallery followed by crop.
 */
public class SettingBehaviour {
    private final int DURATION_ANIMATION = 300;
    protected View empty;
    protected View setting;
    protected View change_lock_type;
    protected View theme;
    protected View change_background;
    protected View text_fake_screen;
    protected View child_change_background;
    protected View child_change_background_arrow;
    protected View change_background_from_camera;
    protected View change_background_from_gallery;
    protected View remove_background;

    protected Uri captureUri;
    private HomeActivity homeActivity;

    public SettingBehaviour(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
        init();
    }

    public void init() {
        View button_setting = homeActivity.button_setting;
        setting = homeActivity.findView(R.id.setting);
        empty = homeActivity.findView(R.id.empty);

        change_lock_type = homeActivity.findView(R.id.change_lock_type);
        theme = homeActivity.findView(R.id.theme);
        change_background = homeActivity.findView(R.id.change_background);
        text_fake_screen = homeActivity.findView(R.id.text_fake_screen);

        child_change_background = homeActivity.findView(R.id.child_change_background);
        change_background_from_camera = homeActivity.findView(R.id.change_background_from_camera);
        change_background_from_gallery = homeActivity.findView(R.id.change_background_from_gallery);
        remove_background = homeActivity.findView(R.id.remove_background);
        child_change_background_arrow = homeActivity.findView(R.id.child_change_background_arrow);

        // The submenu always starts collapsed, because changeBackground treats GONE as "closed".
        child_change_background.setVisibility(View.GONE);

        boolean isUsingCustomBackground = SettingHelper.getInstance().isUsingCustomBackground();
        // The remove option appears only while a custom background is in use. removeBackground and
        // onCropActivityResult later toggle it to match.
        remove_background.setVisibility(isUsingCustomBackground ? View.VISIBLE : View.GONE);

        button_setting.setOnClickListener(onSettingClick);
        change_lock_type.setOnClickListener(onItemSettingClick);
        change_background.setOnClickListener(onItemSettingClick);
        text_fake_screen.setOnClickListener(onItemSettingClick);
        theme.setOnClickListener(onItemSettingClick);
        change_background_from_camera.setOnClickListener(onItemSettingClick);
        change_background_from_gallery.setOnClickListener(onItemSettingClick);
        remove_background.setOnClickListener(onItemSettingClick);
    }

    private void changeBackground() {
        // Visibility is the only toggle state, so each tap on change_background alternates between
        // expanding and collapsing the submenu.
        boolean isHiding = (child_change_background.getVisibility() == View.GONE);
        boolean isUsingCustomBackground = SettingHelper.getInstance().isUsingCustomBackground();

        if (isHiding) {
            // The "_3" animation variants are chosen under the same condition that makes
            // remove_background visible in init.
            Animation animation = AnimationUtils.loadAnimation(homeActivity, isUsingCustomBackground ? R.anim.show_change_background_child_3 : R.anim.show_change_background_child);
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setting.clearAnimation();
                }
            });

            Animation initationAnimation = AnimationUtils.loadAnimation(homeActivity, isUsingCustomBackground ? R.anim.show_change_background_child_3_first : R.anim.show_change_background_child_first);
            // The submenu is made visible before the panel animates so it shows while the panel
            // opens. The collapse branch instead waits for onAnimationEnd before setting GONE, so
            // the submenu stays drawn while it closes.
            child_change_background.setVisibility(View.VISIBLE);
            setting.startAnimation(initationAnimation);
            setting.startAnimation(animation);

            child_change_background_arrow.startAnimation(AnimationUtils.loadAnimation(homeActivity, R.anim.show_change_background_arrow));
        } else {
            Animation animation = AnimationUtils.loadAnimation(homeActivity, isUsingCustomBackground ? R.anim.hide_change_background_child_3 : R.anim.hide_change_background_child);
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    setting.clearAnimation();
                    // Clearing visibility only at the end keeps the submenu on screen for the
                    // whole closing animation, and it resets the toggle checked in
                    // changeBackground.
                    child_change_background.setVisibility(View.GONE);
                }
            });
            setting.startAnimation(animation);
            child_change_background_arrow.startAnimation(AnimationUtils.loadAnimation(homeActivity, R.anim.hide_change_background_arrow));
        }
    }

    private void changeBackgroundFromCamera() {
        Intent takeNormalPictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The capture intent is sent only when some app can handle it. Otherwise nothing is
            // launched and captureUri keeps its previous value.
            if (takeNormalPictureIntent.resolveActivity(homeActivity.getPackageManager()) != null) {
                hide();

                File photo = createTemporaryFile();
                captureUri = Uri.fromFile(photo);
                // EXTRA_OUTPUT makes the camera write the full image to this file. For that reason
                // the result handler reads captureUri and not the returned Intent.
                takeNormalPictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                homeActivity.startActivityForResult(takeNormalPictureIntent, HomeActivity.REQUEST_TAKE_CAMERA_BACKGROUND);
            }
        } catch (Exception e) {
            // Any failure while preparing or launching the capture is logged and dropped, and the
            // user gets no message.
            DebugLog.e("error when take photo " + e.getMessage());
        }
    }

    protected File createTemporaryFile() throws Exception {
        // The folder is AppLock under the shared public Pictures directory. It is created on first
        // use, and null is returned when it cannot be made.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AppLock");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                DebugLog.d("failed to create directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Only a path is built here and no file is created on disk. The name is IMG_ plus the date
        // and time to the second, so two calls within the same second produce the same name.
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    private void changeBackgroundFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            hide();
            homeActivity.startActivityForResult(intent, HomeActivity.REQUEST_PICK_FROM_GALLERY_BACKGROUND);
            // isNotNeedToCheck is set right after the launch. Each of the three result handlers
            // sets it too.
            homeActivity.isNotNeedToCheck = true;
        } catch (ActivityNotFoundException e) {
        }
    }

    private void usingFakeScreen() {
        homeActivity.usingFakeScreen();
    }

    private void changeTheme() {
        homeActivity.changeTheme();
    }

    private void changeLockType() {
        homeActivity.changeLockType();
        // Fires ACTION_CHANGE_LOCK_TYPE after the activity has switched the lock type.
        BroadCastLib.fireNotify(homeActivity, BroadCastLib.ACTION_CHANGE_LOCK_TYPE);
    }

    protected void hide() {
        final View setting_parent = homeActivity.setting_parent;
        final View button_setting = homeActivity.button_setting;
        Animation animation = AnimationUtils.loadAnimation(homeActivity, R.anim.hide_setting_parent);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The settings button is shown at the start of the closing animation so it
                // animates back into view alongside the panel.
                button_setting.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setting_parent.setVisibility(View.GONE);
                if (child_change_background.getVisibility() == View.VISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(homeActivity, R.anim.hide_change_background_arrow);
                    // A duration of zero snaps the arrow straight to its collapsed pose, so the
                    // next opening of the panel starts with the submenu closed.
                    anim.setDuration(0);

                    child_change_background_arrow.startAnimation(anim);
                    child_change_background.setVisibility(View.GONE);
                }
                // Clears the finished animation from setting_parent once the panel has been set to
                // GONE.
                setting_parent.clearAnimation();
            }
        });
        setting_parent.startAnimation(animation);
        button_setting.startAnimation(AnimationUtils.loadAnimation(homeActivity, R.anim.hide_button_setting));
        setting.startAnimation(AnimationUtils.loadAnimation(homeActivity, R.anim.hide_setting));
    }


    private final View.OnClickListener onItemSettingClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The theme and lock-type entries leave the panel open. The entries that launch
            // another screen or change the background close it.
            switch (v.getId()) {
                case R.id.change_lock_type:
                    changeLockType();
                    break;
                case R.id.text_fake_screen:
                    usingFakeScreen();
                    hide();
                    break;
                case R.id.theme:
                    changeTheme();
                    break;
                case R.id.change_background:
                    changeBackground();
                    break;
                case R.id.change_background_from_camera:
                    changeBackgroundFromCamera();
                    hide();
                    break;
                case R.id.change_background_from_gallery:
                    changeBackgroundFromGallery();
                    hide();
                    break;
                case R.id.remove_background:
                    removeBackground();
                    hide();
                    break;
            }
        }
    };

    private void removeBackground() {
        // Clears the stored custom-background flag, hides the now useless remove option and fires
        // ACTION_CHANGE_BACKGROUND.
        SettingHelper.getInstance().setUsingCustomBackground(false);
        remove_background.setVisibility(View.GONE);

        BroadCastLib.fireNotify(homeActivity, BroadCastLib.ACTION_CHANGE_BACKGROUND);
        hide();
    }

    private final View.OnClickListener onSettingClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final View setting_parent = homeActivity.setting_parent;
            final View button_setting = homeActivity.button_setting;
            Animation animation = AnimationUtils.loadAnimation(homeActivity, R.anim.show_setting_parent);
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // setting_parent becomes visible as the animation starts, so isShowing reports
                    // true for the whole opening.
                    setting_parent.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The backdrop tap handler is attached only after the first opening finishes,
                    // and it is never removed afterwards.
                    empty.setOnClickListener(onEmptyClick);
                    button_setting.setVisibility(View.GONE);
                }
            });
            setting_parent.startAnimation(animation);
            button_setting.startAnimation(AnimationUtils.loadAnimation(homeActivity, R.anim.show_button_setting));
            setting.startAnimation(AnimationUtils.loadAnimation(homeActivity, R.anim.show_setting));
        }
    };

    private final View.OnClickListener onEmptyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hide();
        }
    };

    public boolean isShowing() {
        // Reports true from the start of the opening animation until hide()'s animation ends and
        // sets the panel to GONE.
        return homeActivity.setting_parent.getVisibility() == View.VISIBLE;
    }

    /**
     * data is not read here, because the camera already wrote to captureUri.
     */
    public void onTakeCameraBackgroundActivityResult(Intent data) {
        homeActivity.isNotNeedToCheck = true;
        DebugLog.i("activity result pick background from camera:");

        // notifyChange tells content observers that the file behind captureUri now holds the new
        // photo.
        homeActivity.getContentResolver().notifyChange(captureUri, null);
        try {
            Intent intent = new Intent(homeActivity, CropRectangleActivity.class);
            // The camera path passes the Uri as a ConstainKey.DATA extra. The gallery path below
            // passes it as the intent's data instead.
            intent.putExtra(ConstainKey.DATA, captureUri);
            homeActivity.startActivityForResult(intent, HomeActivity.REQUEST_CROP);
        } catch (Exception e) {
            DebugLog.e("error when start activity to crop" + e.getMessage());
        }
    }

    public void onChooseGalleryBackgroundActivityResult(Intent data) {
        homeActivity.isNotNeedToCheck = true;
        DebugLog.i("activity result pick background from gallery: %s", data.getData());

        Intent intent = new Intent(homeActivity, CropRectangleActivity.class);
        // Forwards the content Uri returned by the picker to the cropper as intent data.
        intent.setData(data.getData());
        homeActivity.startActivityForResult(intent, HomeActivity.REQUEST_CROP);
    }

    public void onCropActivityResult(Intent data) {
        homeActivity.isNotNeedToCheck = true;
        // A finished crop makes the remove option available. The result Intent is not read here.
        remove_background.setVisibility(View.VISIBLE);
    }
}
