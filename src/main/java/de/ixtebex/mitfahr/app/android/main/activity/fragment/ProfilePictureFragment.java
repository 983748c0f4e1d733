/*
 * Lets the signed-in user choose and upload a profile picture. onCreateView builds a ProfileView,
 * which preloads the current picture and starts picker intents through this fragment; the results
 * come back through onActivityResult. When ProfileView delivers a chosen bitmap,
 * saveProfilePicture runs an UploadProfilePictureTask. Success closes the activity with RESULT_OK,
 * an unauthorized error closes it, and other errors show a toast.
 */
package de.ixtebex.mitfahr.app.android.main.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.view.ProfileView;
import de.ixtebex.mitfahr.app.android.main.restapi.RestError;
import de.ixtebex.mitfahr.app.android.main.sync.UploadProfilePictureTask;

public class ProfilePictureFragment extends BaseFragment {

    public static final String TAG = "ProfilePictureFragment";
    protected View rootView;

    private ProfileView profileView;

    /**
     * Created only when a session is active; while it is null, saving a picture does nothing.
     */
    private UploadProfilePictureTask uploadProfilePictureTask;

    public ProfilePictureFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_profile_picture, container, false);

        initializeProfileView(rootView);
        // Reads AppConstants.currentUser.id directly, so a user must be loaded before this view is
        // created.
        profileView.preloadImageView(AppConstants.currentUser.id, false);

        initializeTask();

        return rootView;
    }

    private void initializeTask() {
        // Only when we have a session the user is allowed to upload a picture.
        if(AppConstants.getInstance().activeSession()) {
            uploadProfilePictureTask = new UploadProfilePictureTask(getBaseActivity(), getFactory().getUserAccountService(), AppConstants.currentUser.id);
            uploadProfilePictureTask.setOnUploadSuccessListener(new UploadProfilePictureTask.OnUploadSuccessListener() {
                @Override
                public void onUploadSuccess() {
                    // RESULT_OK tells the calling activity that the picture changed.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    Toast.makeText(getActivity(), R.string.profile_toast_text_success, Toast.LENGTH_LONG).show();
                }
            });
            uploadProfilePictureTask.setOnUploadErrorListener(new UploadProfilePictureTask.OnUploadErrorListener() {
                @Override
                public void onUploadError(RestError restError) {
                    // A null error or any status other than AppConstants.UNAUTHORIZED shows the
                    // generic upload error toast.
                    if ((null != restError) && (restError.getStatus() == AppConstants.UNAUTHORIZED)) {
                        Log.e(TAG, "unauthorized");
                        getActivity().finish();
                    } else {
                        showUploadError();
                    }
                }
            });
        }
    }

    private void showUploadError() {
        Toast.makeText(getActivity(), R.string.profile_toast_text_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to ProfileView, since its picker intents are started through
        // startIntent below.
        profileView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An AsyncTask can be executed only once, so a second save throws IllegalStateException. The
     * task is then rebuilt and this picture uploaded with it. With no session the task is null and
     * nothing happens.
     */
    private void saveProfilePicture(Bitmap profilePicture) {
        if (null != uploadProfilePictureTask) {
            try {
                uploadProfilePictureTask.execute(profilePicture);
            } catch (IllegalStateException e) {
                Log.e(TAG, "caught an IllegalStateException" + e);
                initializeTask();
                uploadProfilePictureTask.execute(profilePicture);
            }
        }
    }

    private void initializeProfileView(View rootView) {
        profileView = new ProfileView(getBaseActivity(), rootView, new ProfileView.OnSavePictureListener() {
            @Override
            public void savePicture(Bitmap bitmap) {
                saveProfilePicture(bitmap);
            }
        }) {
            // Starting the intent from the fragment makes its result arrive in this fragment's
            // onActivityResult.
            @Override
            public void startIntent(Intent intent, int requestCode) {
                startActivityForResult(intent, requestCode);
            }
        };
    }
}
