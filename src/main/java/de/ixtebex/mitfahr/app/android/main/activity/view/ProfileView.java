/*
 * Lets the user take or pick a profile picture, crops it to a square, shows it, and can hand it to
 * a save listener. The buttons start camera or gallery intents through the subclass's startIntent,
 * and the host must forward their results to onActivityResult. That method sends a picked or
 * captured image to a crop activity, then decodes the crop result file into imgView and enables
 * the save button. currentPhotoPath is the shared state: createImageFile sets it both for the
 * camera output and for the crop output, so each step reads the file the previous step created.
 * The listener constructor adds a save button that stays disabled until a crop result arrives.
 */
package de.ixtebex.mitfahr.app.android.main.activity.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;
import de.ixtebex.mitfahr.app.android.main.util.Strings;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public abstract class ProfileView {
    private static final String TAG = "ProfileView";
    /**
     * These request codes let onActivityResult tell the flows apart. Codes 3 and 4 are both
     * handled as a picked gallery image.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_IMAGE_CROP = 2;
    private static final int REQUEST_LOAD_IMAGE = 3;
    private static final int REQUEST_SELECT_PICTURE = 4;
    private final Context context;
    private ImageView imgView;
    private Bitmap profilePictureBitmap;
    private Button btnSavePicture;

    /**
     * Path of the file most recently created by createImageFile. It is first the camera output and
     * later the crop output.
     */
    private String currentPhotoPath;

    /**
     * Receives the cropped bitmap when the save button is clicked.
     */
    public static interface OnSavePictureListener {
        public void savePicture(Bitmap s);
    }

    protected ProfileView(Context context, View rootView) {
        this.context = context;

        Button btnTakePicture = (Button) rootView.findViewById(R.id.take_picture_button);
        Button btnLoadPicture = (Button) rootView.findViewById(R.id.from_gallery_button);
        imgView = (ImageView) rootView.findViewById(R.id.imageView);

        btnTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchTakePictureIntent();
            }
        });

        btnLoadPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchLoadImageIntent();
            }
        });

    }

    protected ProfileView(Context context, View rootView, final OnSavePictureListener onSavePictureListener) {
        this(context, rootView);

        btnSavePicture = (Button) rootView.findViewById(R.id.save_picture_button);
        // The button starts disabled and is enabled only after a crop result has been decoded.
        btnSavePicture.setEnabled(false);
        btnSavePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bitmap is null before any crop, or when the cropped file could not be
                // decoded, and then the click does nothing.
                if (profilePictureBitmap != null) {
                    onSavePictureListener.savePicture(profilePictureBitmap);
                }

            }
        });

    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A picked picture, from either request, goes to the crop app.
            if (requestCode == REQUEST_SELECT_PICTURE || requestCode == REQUEST_LOAD_IMAGE) {
                try {
                    // The picked image's content URI comes from the result intent. false grants
                    // the crop app only read access to it.
                    Uri selectedImage = data.getData();
                    cropCapturedImage(selectedImage, false);
                } catch (ActivityNotFoundException aNFE) {
                    String errorMessage = "Sorry - your device doesn't support the crop action!";
                    Toast toast = Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT);
                    toast.show();
                    Log.d(TAG, "onActivityResult: ", aNFE);
                }
            } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                try {
                    // The path was set by createImageFile in dispatchTakePictureIntent. It is
                    // empty if this object was recreated meanwhile, and the capture result is then
                    // dropped.
                    if (Strings.isNotEmpty(currentPhotoPath)) {
                        File file = new File(currentPhotoPath);
                        // The authority, package name plus ".provider", must match the
                        // FileProvider this app declares, or getUriForFile throws.
                        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                        // true because the camera file belongs to this app, so the crop app is
                        // also granted write access to it.
                        cropCapturedImage(fileUri, true);
                    }
                } catch (ActivityNotFoundException aNFE) {
                    String errorMessage = "Sorry - your device doesn't support the crop action!";
                    Toast toast = Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT);
                    toast.show();
                    Log.d(TAG, "onActivityResult: ", aNFE);
                }
            } else if (requestCode == REQUEST_IMAGE_CROP && Strings.isNotEmpty(currentPhotoPath)) {
                // The path now names the file created by cropCapturedImage; it is lost when the
                // screen was recreated meanwhile. decodeFile returns null if that file cannot be
                // decoded; the save click then does nothing.
                File file = new File(currentPhotoPath);

                profilePictureBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                imgView.setImageBitmap(profilePictureBitmap);
                if (btnSavePicture != null) {
                    btnSavePicture.setEnabled(true);
                }
            }
        }

    }

    /**
     * Shows the stored profile photo for the user by delegating to ActivityUtil.
     */
    public void preloadImageView(UUID userId, boolean skipCacheMemory) {
        ActivityUtil.downloadProfilePhoto(context, imgView, userId, skipCacheMemory);
    }

    public Bitmap getProfilePictureBitmap() {
        return profilePictureBitmap;
    }

    public ImageView getImgView() {
        return imgView;
    }


    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // The output file must exist before the camera starts, because the camera writes into
            // it through the content URI.
            File image;
            try {
                image = createImageFile();
            } catch (IOException e) {
                Log.w(TAG, "dispatchTakePictureIntent: error creating image file", e);
                return;
            }
            // Continue only if the File was successfully created
            Uri outputUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", image);
            // The camera app is chosen outside this class, so every activity that can handle the
            // intent gets read and write access to the output URI.
            List<ResolveInfo> resolvedIntentActivities = context.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                String packageName = resolvedIntentInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            startIntent(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.GERMANY).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // This is the app's own pictures directory. If getExternalFilesDir returns null,
        // createTempFile falls back to the default temporary directory.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = File.createTempFile(imageFileName, ".jpg", storageDir);
        // This side effect is what later steps read. Because cropCapturedImage also calls this
        // method, the path switches to the crop output before the crop starts.
        currentPhotoPath = file.getAbsolutePath();
        return file;
    }

    /**
     * Implementations must start the intent for a result and forward the result to
     * onActivityResult with the same requestCode. Otherwise the capture, pick and crop steps never
     * continue.
     */
    public abstract void startIntent(Intent intent, int requestCode);

    private void dispatchLoadImageIntent() {
        // ACTION_PICK on the external image store returns the chosen image's URI in the result
        // intent.
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startIntent(i, REQUEST_LOAD_IMAGE);
    }

    private void cropCapturedImage(Uri inputUri, boolean newImage) {
        // Not every device has an app for this action. startIntent may then throw
        // ActivityNotFoundException, which the callers catch.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        Uri outputUri;
        try {
            // A fresh file is created for the crop output, which also repoints currentPhotoPath at
            // it. If creation fails, no crop starts.
            outputUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", createImageFile());
        } catch (IOException e) {
            Log.w(TAG, "cropCapturedImage: error creating file", e);
            return;
        }

        // indicate image type and Uri
        cropIntent.setDataAndType(inputUri, "image/*");
        // set crop properties
        cropIntent.putExtra("crop", "true");
        // indicate aspect of desired crop
        cropIntent.putExtra("aspectX", 1);
        // Equal aspect values force a square crop.
        cropIntent.putExtra("aspectY", 1);
        // indicate output X and Y
        cropIntent.putExtra("outputX", 256);
        // The crop app is asked for a 256 by 256 pixel result.
        cropIntent.putExtra("outputY", 256);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());
        // retrieve data on return
        cropIntent.putExtra("return-data", true);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

        List<ResolveInfo> resolvedIntentActivities = context.getPackageManager().queryIntentActivities(cropIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // grant permissions to others to access the uri
        for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
            String packageName = resolvedIntentInfo.activityInfo.packageName;
            // A camera file is ours and gets read and write access; a gallery image gets read
            // access only.
            if (newImage) {
                context.grantUriPermission(packageName, inputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                context.grantUriPermission(packageName, inputUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // The crop app needs write access to the output URI to store its result there.
            context.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // issue the crop request
        startIntent(cropIntent, REQUEST_IMAGE_CROP);
    }

}
