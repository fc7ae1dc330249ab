package com.ralsalio.android.common.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalio.android.common.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helps with selecting photos, taking them with the camera, persisting, and restoring them.
 */
public class PhotoHandler {

    /**
     * Empty implementations, so callers override only the callbacks they need.
     */
    public static class OnPhotoOptionsAdapter implements OnPhotoOptionsListener {
        @Override
        public void onGalleryChosen() {
        }

        @Override
        public void onPhotoTaken() {
        }

        @Override
        public void onPhotoRemoved() {
        }
    }

    /**
     * Allows subscribing to user interactions with photo handling; e.g. "Take a photo"
     * or "Choose from gallery".
     */
    public interface OnPhotoOptionsListener {
        void onPhotoTaken();

        void onGalleryChosen();

        void onPhotoRemoved();
    }

    private static final String tag = PhotoHandler.class.getSimpleName();

    private int galleryRequestCode;
    private int cameraRequestCode;
    Activity activity;
    private Fragment fragment;
    private File photoFile;
    private Uri photoUri;

    /**
     * The activity is used for dialogs, string lookups and launching intents.
     */
    public PhotoHandler(Activity activity, int baseRequestCode) {
        this.activity = activity;
        initRequestCodes(baseRequestCode);
    }

    /**
     * The activity is read once here, so the fragment must already be attached.
     */
    public PhotoHandler(Fragment fragment, int baseRequestCode) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        initRequestCodes(baseRequestCode);
    }

    /**
     * Allows saving the state of this photo handler, e.g. to ensure a freshly taken camera
     * photo is still available upon activity restore.
     *
     * @param outState the state bundle
     */
    public void saveState(@NonNull Bundle outState) {
        // These keys must match the ones read in restoreState().
        if (photoFile != null) {
            outState.putString("TakenPhotoFile", photoFile.getAbsolutePath());
        }

        if (photoUri != null) {
            outState.putParcelable("PhotoUri", photoUri);
        }
    }

    /**
     * Restores the state of this photo handler, e.g. to ensure a previously taken camera
     * photo is still available after activity restore.
     *
     * @param inState the state bundle
     */
    public void restoreState(@NonNull Bundle inState) {
        // A missing or empty path keeps the current photoFile. photoUri is always overwritten and
        // becomes null when absent.
        String photoFilePath = inState.getString("TakenPhotoFile");
        if (photoFilePath != null && !photoFilePath.isEmpty()) {
            photoFile = new File(photoFilePath);
        }

        photoUri = inState.getParcelable("PhotoUri");
    }

    private void initRequestCodes(int baseRequestCode) {
        // The OR sets fixed bits. For example, base 1 gives gallery 0x0401 and camera 0x0801. A
        // base that already has both bits set, such as 0x0C00, makes the two codes equal.
        galleryRequestCode = baseRequestCode | 0x0400;
        cameraRequestCode = baseRequestCode | 0x0800;
    }

    /**
     * Opens an activity that allows the user to pick a photo from the gallery.
     * <p/>
     * API 19 introduced a new {@link Intent#ACTION_OPEN_DOCUMENT ACTION_OPEN_DOCUMENT} action
     * for accessing the gallery; Since there's quite a difference in functionality, we get
     * the correct intent based on the device's API level.
     */
    final void openGallery() {
        Intent galleryIntent;

        // API 19 and above
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Several items may be picked; onActivityResult then takes the first of the clip data.
            galleryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

            // APIs lower 19 don't persist file permissions even if they
            // fly and quack like ducks.
            galleryIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        else {
            galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        }

        galleryIntent.setType("image/*");
        // avoid cloud images
        galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        // return a readable URI for the photo
        galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // From a child fragment, the request starts from its parent, only one level up, so the
        // parent receives the result and must forward it.
        if (fragment != null) {
            Fragment rootFragment = fragment;
            if (fragment.getParentFragment() != null) {
                rootFragment = fragment.getParentFragment();
            }

            rootFragment.startActivityForResult(
                Intent.createChooser(galleryIntent,
                                     activity.getString(R.string.menu_item_choose_from_gallery)),
                galleryRequestCode);
        }
        else {
            activity.startActivityForResult(
                Intent.createChooser(galleryIntent,
                                     activity.getString(R.string.menu_item_choose_from_gallery)),
                galleryRequestCode);
        }
    }

    /**
     * Opens the camera to take a photo, which is written to a new image file.
     */
    final void openCamera() {
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without a camera app nothing is launched and photoFile is left unchanged.
        ComponentName matchingActivity = photoIntent.resolveActivity(activity.getPackageManager());

        try {
            if (matchingActivity != null) {
                // photoFile is set before launch because the camera result carries no URI. If
                // creating the file fails, nothing is launched and no error is reported.
                photoFile = createImageFile();
                photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

                if (fragment != null) {
                    if (fragment.getParentFragment() != null) {
                        fragment.getParentFragment().startActivityForResult(photoIntent,
                                                                            cameraRequestCode);
                    }
                    else {
                        fragment.startActivityForResult(photoIntent, cameraRequestCode);
                    }
                }
                else {
                    activity.startActivityForResult(photoIntent, cameraRequestCode);
                }
            }
        }
        catch (IOException ignored) {
        }
    }

    /**
     * Clears the photo URI and deletes the camera photo file, if any.
     */
    final void removePhoto() {
        photoUri = null;
        if (photoFile != null) {
            photoFile.delete();
        }
    }

    /**
     * Upon activity result, stores a gallery photo's URI or gets take photo's URI depending on the
     * photo activity. The handler also takes care of persisting URI permissions for API 19 and
     * above.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results leave the current photo untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == galleryRequestCode) {
                if (intent != null && intent.getData() != null) {
                    photoUri = intent.getData();
                }
                else if (intent != null && intent.getClipData() != null) {
                    // Several picked items arrive only as clip data.
                    photoUri = intent.getClipData().getItemAt(0).getUri();
                }
            }
            else if (requestCode == cameraRequestCode) {
                if (photoFile != null) {
                    photoUri = Uri.fromFile(photoFile);
                }
            }

            // get permission to access URI on/across device reboots; only a picked document has
            // one, the camera's file does not
            if (requestCode == galleryRequestCode && photoUri != null && intent != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ContentResolver cr;
                // Falls back to the fragment's current activity when none is held.
                if (activity != null) {
                    cr = activity.getContentResolver();
                }
                else {
                    cr = fragment.getActivity().getContentResolver();
                }

                cr.takePersistableUriPermission(photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    @NonNull
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // File names look like JPEG_yyyyMMdd_HHmmss_<random digits>.jpg. createTempFile adds the
        // digits, so two photos in the same second still get distinct names.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The public Pictures directory on external storage. If it is missing or not writable,
        // createTempFile throws IOException.
        File storageDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
            imageFileName, // prefix
            ".jpg",        // suffix
            storageDir     // directory
        );

        return image;
    }

    /**
     * Checks whether a given request code is used inside this photo handler.
     */
    public boolean isOwnRequestCode(int requestCode) {
        // Lets the host pass only these request codes on to onActivityResult().
        return cameraRequestCode == requestCode || galleryRequestCode == requestCode;
    }

    /**
     * Returns true if a photo is currently selected.
     */
    public boolean hasPhoto() {
        return photoUri != null;
    }

    /**
     * Allows initially setting the photo URI, e.g. for profile photos.
     */
    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    /**
     * Returns the currently set photo's URI.
     */
    public Uri getPhotoUri() {
        return photoUri;
    }

    /**
     * Shows a dialog for selecting a photo action from;
     *
     * @param menuTitle a string resource ID for the dialog title
     */
    public void showPhotoOptions(@StringRes int menuTitle,
                                 @Nullable OnPhotoOptionsListener listener) {
        showPhotoOptions(menuTitle, true, listener);
    }

    /**
     * Shows a dialog for selecting a photo action from;
     *
     * @param menuTitle        a string resource ID for the dialog title
     * @param showRemoveOption whether the remove option is offered when a photo is set
     * @param listener         notified about the chosen action
     */
    public void showPhotoOptions(@StringRes int menuTitle,
                                 boolean showRemoveOption,
                                 @Nullable OnPhotoOptionsListener listener) {
        // Items are matched by their text in PhotoOptionsCallback, so every array label must equal
        // one of the menu_item_* strings.
        new MaterialDialog.Builder(activity)
            .title(menuTitle)
            .items(!hasPhoto()
               ? R.array.menu_photoHandlerEmpty
               : showRemoveOption
                 ? R.array.menu_photoHandlerHasPhoto
                 : R.array.menu_photoHandlerEmpty)
            .itemsCallback(new PhotoOptionsCallback(this, listener))
            .build()
            .show();
    }
}
