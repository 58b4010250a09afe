/*
 * Shows one category's sub-categories in a grid and, when opened from the post screen, uploads the
 * post's media to Firebase Storage before handing the resulting URLs to the hosting
 * KattaAddPostAcivity. The arguments "type", "post_type" and "activity" pick the category, the
 * media kind and the mode. In post mode, tapping a cell stores the sub-category id on the host and
 * marks it in a flag array shared with the adapter; the Add button then runs one of three paths:
 * gif or video (file upload, then thumbnail upload), image (byte upload), or no image (add
 * directly). The category icon is either a drawable name or a storage URL cached under
 * CategoryPullIntentService.ROOT_DIRECTORY. Every post-path callback casts getActivity() to
 * KattaAddPostAcivity, so that branch needs that host.
 */
package com.solvavel.navra_bayko_jokes.dialogs;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.solvavel.navra_bayko_jokes.KattaAddPostAcivity;
import com.solvavel.navra_bayko_jokes.KattaCategoryWiseListActivity;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.adapter.KattaDialogCatAdapter;
import com.solvavel.navra_bayko_jokes.database.KattaDatabaseAccess;
import com.solvavel.navra_bayko_jokes.pojo.KattaCategory;
import com.solvavel.navra_bayko_jokes.service.CategoryPullIntentService;
import com.solvavel.navra_bayko_jokes.util.NetworkConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KattaCategoriesDialog extends DialogFragment {

    private GridView gridView;
    /**
     * Sub-category rows from the database as maps; the click handler reads their "id" and "name"
     * keys by grid position.
     */
    private List<HashMap<String, Object>> listHashMapSubCategories = new ArrayList<>();
    TextView textMainCategory;
    KattaDatabaseAccess db;
    ImageView imgCat;
    KattaDialogCatAdapter adapter;
    /**
     * One flag per sub-category, parallel to listHashMapSubCategories by index: 1 for the selected
     * cell, 0 otherwise. The adapter receives this same array, so changes here show after
     * notifyDataSetChanged.
     */
    int[] state;
    Button btn_add_post;
    /**
     * Value of the "activity" argument; "post" means selection mode, and any other value makes a
     * tap open the list screen. It must be non-null because the click handler calls equals on it.
     */
    String activity;

    Bitmap bitmap;
    private static final String URL = "gs://sample-bucket.example";
    /**
     * storageRef is the bucket root; spaceRef is one child path fixed when the view is created and
     * used by both putBytes uploads.
     */
    public StorageReference storageRef, spaceRef;
    private FirebaseStorage storage;
    private Uri downloadUrl;
    private ProgressDialog mProgressDialog;
    String post_type;

    NetworkConnection networkConnection;
    private FirebaseStorage firebaseStorage;

    KattaCategory kattaCategory;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view                   =  inflater.inflate(R.layout.katta_categories_dialog, null, false);

        // requestFeature has to run before the dialog's content is set, which is why it happens
        // here before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);

        networkConnection = new NetworkConnection(getActivity());

        // Category id from the "type" argument; it keys both database lookups further down.
        String categoryId = getArguments().getString("type");
        post_type = getArguments().getString("post_type");

        System.out.println("post_type " + post_type);

        activity                    = getArguments().getString("activity");

        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReferenceFromUrl(URL);

        // The timestamp is taken once, e.g. 1000 ms gives "marathi_jokes/post_pic1000.jpeg", so
        // every putBytes from this dialog instance writes to that same object.
        spaceRef = storageRef.child("marathi_jokes/post_pic" + System.currentTimeMillis() + ".jpeg");

        db                          = KattaDatabaseAccess.getInstance(getActivity());

        btn_add_post                = (Button) view.findViewById(R.id.btn_add_post);

        firebaseStorage = FirebaseStorage.getInstance();

        btn_add_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // post_type must be non-null. Media posts go through the category check and then
                // the file upload; this branch does no network check before uploading.
                if (post_type.equals("gif") || post_type.equals("video")){

                    // The host's chosen category is compared with one fixed name; that category is
                    // refused with a toast and the dialog closes without uploading.
                    if (!((KattaAddPostAcivity)getActivity()).kattaCategory.getName().equals("प्रौढ") ) {

                        bitmap = ((KattaAddPostAcivity) getActivity()).imageBitmap;

                        uploadGifToFirebase(((KattaAddPostAcivity) getActivity()).mediaUri, bitmap);

                    } else {
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.eighteen_plus_text),
                                Toast.LENGTH_SHORT).show();

                        dismiss();
                    }

                }else {

                    bitmap = ((KattaAddPostAcivity) getActivity()).imageBitmap;

                    // Without a bitmap, a text-only post is added with the placeholder values "no
                    // image", "abc.png" and "null", and the dialog closes. Offline, only a toast
                    // shows and the dialog stays open for a retry.
                    if (bitmap == null){

                        if (networkConnection.isNetworkAvailable()) {

                            ((KattaAddPostAcivity) getActivity()).addData("no image", "abc.png", "null");
                            dismiss();

                        }else {
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.check_internet_connection),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }else {

                        if (!((KattaAddPostAcivity) getActivity()).kattaCategory.getName().equals("प्रौढ")) {

                            if (networkConnection.isNetworkAvailable()) {

                                uploadImageToFirebase(bitmap);

                            } else {
                                Toast.makeText(getActivity(),
                                        getResources().getString(R.string.check_internet_connection),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.eighteen_plus_text),
                                    Toast.LENGTH_SHORT).show();

                            dismiss();
                        }
                    }
                }
                // Logged on every click, whichever branch ran, including refused and offline ones.
                FlurryAgent.logEvent(getActivity().getResources().getString(R.string.add_post));
            }
        });


        kattaCategory               = db.getCategory(categoryId);
        listHashMapSubCategories    = db.getSubCategories(categoryId);

        // Sized to the list and zeroed, so no cell starts selected.
        state                       = new int[listHashMapSubCategories.size()];

        for (int i=0;i<listHashMapSubCategories.size();i++)
            state[i]                = 0;

        gridView                    = (GridView) view.findViewById(R.id.grid_view);
        textMainCategory            = (TextView)view.findViewById(R.id.main_cat);
        imgCat                      = (ImageView) view.findViewById(R.id.imgcat);


        textMainCategory.setText(kattaCategory.getName());
        int resID                   = getResources().getIdentifier(kattaCategory.getImg() , "drawable",
                getActivity().getPackageName());
        imgCat.setImageResource(resID);


        // An icon string containing the bucket host is treated as a storage URL; any other string
        // is looked up as a drawable name.
        if (kattaCategory.getImg().contains("sample-bucket.example/")){

            // Last path segment, e.g. ".../icons/cat1.png" gives "cat1.png". This is the same name
            // saveImage writes, so the exists check below finds icons saved earlier.
            String fileName = kattaCategory.getImg().substring(kattaCategory.getImg().lastIndexOf('/') + 1,
                    kattaCategory.getImg().length());
            File category_icon_directory = new File(CategoryPullIntentService.ROOT_DIRECTORY);
            // The mkdirs result is ignored; the isDirectory check below decides whether caching is
            // attempted.
            category_icon_directory.mkdirs();

            if (category_icon_directory.isDirectory()) {
                File file = new File(category_icon_directory,fileName);
                if (file.exists()){
                    Glide.with(getActivity()).load(file).placeholder(R.mipmap.app_icon).centerCrop().into(imgCat);
                }else {
                    // The download finishes asynchronously and is saved under fileName, so later
                    // openings of the dialog take the exists branch above.
                    downloadImagesFromFirebaseStorage(kattaCategory.getImg());
                    Glide.with(getActivity()).load(file).placeholder(R.mipmap.app_icon).centerCrop().into(imgCat);
                }
            }
        }else {

            int resID_sub = getActivity().getResources().getIdentifier(kattaCategory.getImg(), "drawable", getActivity().getPackageName());
            imgCat.setImageResource(resID_sub);
        }

        adapter                     = new KattaDialogCatAdapter(getActivity(),R.layout.katta_sub_cat_item,
                listHashMapSubCategories,state);

        gridView.setAdapter(adapter);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Post mode shows the Add button, stores the tapped id on the host and marks a
                // single selection. The other mode opens the list screen for the tapped name and
                // closes.
                if (activity.equals("post")){

                    btn_add_post.setVisibility(View.VISIBLE);

                    ((KattaAddPostAcivity)getActivity()).subCategory = listHashMapSubCategories.get(position).get("id").toString();

                    // Leaves exactly one entry at 1, e.g. position 2 of 4 gives [0,0,1,0]; tapping
                    // another cell moves the mark.
                    for (int i=0;i<state.length;i++) {
                        if (i == position)
                            state[i] = 1;
                        else
                            state[i] = 0;
                    }
                }else{
                    Intent i                    = new Intent(getActivity(),KattaCategoryWiseListActivity.class);
                    i.putExtra("subcat",listHashMapSubCategories.get(position).get("name").toString());
                    startActivity(i);

                    dismiss();
                }
                // Redraws the grid so the adapter picks up the new flags; it also runs after
                // dismiss in the other branch.
                adapter.notifyDataSetChanged();
            }
        });

        return view;
    }


    /**
     * Fetches the icon to a temp file, deleted once the download ends, and re-saves it under its
     * last path segment; failures are silently ignored.
     */
    public void downloadImagesFromFirebaseStorage(final String iconImageGSUrl) {

        File myDir = new File(CategoryPullIntentService.ROOT_DIRECTORY, iconImageGSUrl);

        if (!myDir.exists()) {

            try {

                // A string that is not a valid storage URL throws here, and the empty catch below
                // swallows it.
                StorageReference httpsReference = firebaseStorage.getReferenceFromUrl(iconImageGSUrl);

                final File localFile = File.createTempFile("images", "jpg");
                httpsReference.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                        Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                        localFile.delete();
                        String fileName = iconImageGSUrl.substring(iconImageGSUrl.lastIndexOf('/') + 1, iconImageGSUrl.length());
                        saveImage(bitmap, fileName);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        localFile.delete();
                    }
                });

            } catch (Exception e) {

            }
        }
    }


    /**
     * Writes the bitmap as a PNG named image_name in the cache directory, replacing any file of
     * that name. The quality argument 90 has no effect because PNG is lossless.
     */
    private void saveImage(Bitmap finalBitmap, String image_name) {

        File myDir = new File(CategoryPullIntentService.ROOT_DIRECTORY);

        myDir.mkdirs();

        if (myDir.isDirectory()) {

            File file = new File(myDir, image_name);
            if (file.exists()) file.delete();
            try {
                FileOutputStream out = new FileOutputStream(file);
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

                out.flush();
                out.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Uploads the picked media file to its own timestamped path with a progress dialog. Only on
     * success does it upload the thumbnail and pass along the media URL and object name, so
     * addData gets both URLs.
     */
    private void uploadGifToFirebase(Uri source, final Bitmap bitmap) {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Uploading");
        progressDialog.show();
        // Not cancelable, so the user cannot close the progress dialog while the upload runs.
        progressDialog.setCancelable(false);

        // A separate path from spaceRef and without an extension, so the media file and its
        // thumbnail land at different objects.
        final StorageReference sourceRef = storageRef.child("marathi_jokes/post_pic" + System.currentTimeMillis());

        sourceRef.putFile(source)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        progressDialog.dismiss();

                        // The uploaded media's download URL; it becomes the third argument of
                        // addData via uploadThumbnailToFirebase.
                        downloadUrl         = taskSnapshot.getDownloadUrl();


                        uploadThumbnailToFirebase(downloadUrl.toString(), sourceRef.getName(),bitmap);

                        Toast.makeText(getActivity(), "File Uploaded ", Toast.LENGTH_LONG).show();

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Handle unsuccessful uploads
                        progressDialog.dismiss();
                        // On a media upload failure, no thumbnail is uploaded and no post is
                        // added; only the error message is shown.
                        Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_LONG).show();
                    }
                })
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @SuppressWarnings("VisibleForTests")
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Percent of bytes sent, e.g. 512 of 2048 bytes gives 25.0, shown as
                        // "Uploaded 25%...".
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        progressDialog.setMessage("Uploaded " + (int) progress + "%...");
                    }
                });


    }

    /**
     * On a failure the user is told, the dialog stays open and no post is added.
     */
    private void uploadThumbnailToFirebase(final String download_Url, final String name, Bitmap bitmap_thumb){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The thumbnail is encoded at full JPEG quality; bitmap_thumb must be non-null for
        // compress to run.
        bitmap_thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] img = baos.toByteArray();

        UploadTask uploadTask = spaceRef.putBytes(img);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle unsuccessful uploads
                System.out.println("Exception "+exception);
                Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(final UploadTask.TaskSnapshot taskSnapshot) {

                // The thumbnail URL goes to addData first, followed by the media object name and
                // the media URL.
                downloadUrl             = taskSnapshot.getDownloadUrl();

                // Any exception from addData is swallowed, and the dialog is dismissed either way.
                try {
                    ((KattaAddPostAcivity) getActivity()).addData(downloadUrl.toString()
                            , name, download_Url);

                }catch (Exception e){}

                dismiss();
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

            }
        });

    }

    /**
     * Encodes the bitmap as a quality-100 JPEG and uploads it to spaceRef, showing the percentage
     * in a non-cancelable progress dialog. On success it passes the URL and object name to the
     * host with the string "null" as the media URL.
     */
    public void uploadImageToFirebase(final Bitmap bitmap){

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        final byte[] img = baos.toByteArray();

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getResources().getString(R.string.uploading_text));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        UploadTask uploadTask = spaceRef.putBytes(img);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle unsuccessful uploads
                System.out.println("Exception "+exception);
                mProgressDialog.dismiss();
                Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(final UploadTask.TaskSnapshot taskSnapshot) {

                downloadUrl             = taskSnapshot.getDownloadUrl();

                try {
                    ((KattaAddPostAcivity) getActivity()).addData(downloadUrl.toString()
                            , spaceRef.getName(), "null");

                    mProgressDialog.dismiss();
                }catch (Exception e){
                    // addData failed: the progress dialog closes and the user is told.
                    mProgressDialog.dismiss();
                    // The toast uses the progress dialog's context, which still holds the Activity
                    // context after dismiss.
                    Toast.makeText(mProgressDialog.getContext(), R.string.try_again, Toast.LENGTH_LONG).show();
                }

                // Runs on every successful upload, whether addData succeeded or threw.
                dismiss();
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // E.g. 300 of 1200 bytes gives 25.0, which is cast to 25 for the message.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                        .getTotalByteCount();
                System.out.println("Progress " + progress);

                mProgressDialog.setMessage(getResources()
                        .getString(R.string.uploading_text) + " " + (int) progress + "%...");
            }
        });
    }


}
