package com.solvavel.navra_bayko_jokes.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.solvavel.navra_bayko_jokes.KattaEditProfileActivity;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user take or choose a new profile picture on the edit-profile screen. The picture is
 * shown at once, its local uri is kept under the preference "uri" (the profile header shows it
 * while the account has no uploaded picture) and the bitmap is handed to the screen for upload.
 */
public class KattaCameraDialog extends DialogFragment {
    private static final String TAG = "KattaCameraDialog";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.katta_camera_dialog, null, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        view.findViewById(R.id.camera_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
        });
        view.findViewById(R.id.gallery_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            Bitmap bitmap;
            Uri uri;
            if (requestCode == REQUEST_CAMERA) {
                // The camera returns a small bitmap only; it is kept in a file so the uri can
                // point at it.
                bitmap = (Bitmap) data.getExtras().get("data");
                File file = new File(getActivity().getFilesDir(), "profile_pic.jpg");
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                uri = Uri.fromFile(file);
            } else {
                uri = data.getData();
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
            }
            KattaEditProfileActivity.profile_image.setImageBitmap(bitmap);
            new SharedPreferenceManager(getActivity()).setString("uri", uri.toString());
            ((KattaEditProfileActivity) getActivity()).uploadProfilePicToFirebase(bitmap);
        } catch (IOException e) {
            Log.d(TAG, "Picture not read: " + e.getMessage());
        }
        dismiss();
    }
}
