/*
 * Mirrors the category tree from the Firebase Realtime Database into the local database and
 * reports the result through a broadcast. startActionFoo queues an intent, and onHandleIntent
 * passes its boolean extra to handleActionFoo. With true, a one-shot listener wipes all local
 * categories and subcategories and inserts each remote category with its subcategories. It also
 * downloads storage-hosted icons to external storage, refreshes the following flags in shared
 * preferences and broadcasts omsg 1, or 0 if the read is cancelled. With false, it broadcasts 1
 * only when the local database already holds categories.
 */
package com.solvavel.navra_bayko_jokes.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.solvavel.navra_bayko_jokes.database.KattaDatabaseAccess;
import com.solvavel.navra_bayko_jokes.pojo.KattaAuthor;
import com.solvavel.navra_bayko_jokes.pojo.KattaCategory;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;
import com.solvavel.navra_bayko_jokes.util.KattaFirebaseLinks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CategoryPullIntentService extends IntentService {
    private static final String TAG = CategoryPullIntentService.class.getSimpleName();
    private static final String ACTION_FOO = "com.solvavel.navra_bayko_jokes.service.action.FOO";

    private static final String EXTRA_PARAM1 = "com.solvavel.navra_bayko_jokes.service.extra.PARAM1";

    /**
     * Extra key of the MESSAGE_PROCESSED broadcast. A value of 1 means categories are available
     * locally, and 0 means the remote read was cancelled.
     */
    public static final String PARAM_OUT_MSG = "omsg";

    /**
     * Evaluated once, when the class loads, from the external storage root. saveImage creates the
     * folder when needed.
     */
    public static final String ROOT_DIRECTORY = Environment.getExternalStorageDirectory().toString() + "/Marathi Jokes/.category_icons";

    /**
     * Assigned only in the true branch of handleActionFoo. downloadImagesFromFirebaseStorage reads
     * it, so it must run after that assignment.
     */
    private FirebaseStorage firebaseStorage;


    public CategoryPullIntentService() {
        super("CategoryPullIntentService");
    }

    /**
     * Starts this service to perform action Foo with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionFoo(Context context, boolean param1) {
        Log.e(TAG, "startActionFoo");
        Intent intent = new Intent(context, CategoryPullIntentService.class);
        intent.setAction(ACTION_FOO);
        // A value of true forces a full reload from Firebase. A value of false only checks the
        // local database.
        intent.putExtra(EXTRA_PARAM1, param1);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e(TAG, "onHandleIntent");

        // Intents that are null or carry another action are ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_FOO.equals(action)) {
                final boolean param1 = intent.getBooleanExtra(EXTRA_PARAM1, false);
                handleActionFoo(param1);
            }
        }
    }

        /**
         * In the true branch this returns as soon as the listener is registered. The Firebase
         * callbacks, including the broadcast, run later, after onHandleIntent has returned.
         */
        private void handleActionFoo(boolean param1) {
        Log.d(TAG, "handleActionFoo " + param1);
        final KattaDatabaseAccess databaseAcess = KattaDatabaseAccess.getInstance(this);

        if (param1) {
            firebaseStorage = FirebaseStorage.getInstance();
            final DatabaseReference databaseReference = KattaFirebaseLinks.getCategoryRef();


            databaseReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    System.out.println("dataSnapshot ** " + dataSnapshot.getValue());
                    // Removing the listener first makes this a single read. If it stayed attached,
                    // every later change to the category node would wipe and rebuild the local
                    // tables again.
                    databaseReference.removeEventListener(this);

                    // Subcategories are cleared before categories. The whole local tree is cleared
                    // before any insert, so the tables end up holding only what this snapshot
                    // contains.
                    int deleteSubCategoryInt = databaseAcess.deleteAllSubCategories();
                    int deleteCategoryInt = databaseAcess.deleteAllCategories();
                    Log.d(TAG, String.valueOf(deleteCategoryInt) + " " + String.valueOf(deleteSubCategoryInt));

                    // counter is used only to number categories in the log. It advances only for
                    // categories that finish without an exception.
                    int counter = 1;
                    for (DataSnapshot singleCategory : dataSnapshot.getChildren()) {
                        HashMap<String, Object> hashMapCategory = (HashMap<String, Object>) singleCategory.getValue();
                        // Each category is parsed in its own try, so a bad one is skipped and the
                        // rest still load. addCategory runs before the subcategory loop. A
                        // category whose subcategories fail part way therefore keeps its category
                        // row, plus only the subcategories inserted before the failure. One
                        // example is a category with no subcategories entry, which throws
                        // NullPointerException.
                        try {
                            String category_icon_url = hashMapCategory.get("image").toString();

                            // setpriority is parsed from its toString form, so a stored 3 or "3"
                            // both give 3. showinapp must be a Boolean; otherwise the cast throws
                            // and the category is skipped.
                            KattaCategory kattaCategory = new KattaCategory(singleCategory.getKey(),
                                    hashMapCategory.get("name").toString(),
                                    category_icon_url,
                                    Integer.parseInt(hashMapCategory.get("setpriority").toString()),
                                    (Boolean) hashMapCategory.get("showinapp"));

                            databaseAcess.addCategory(kattaCategory);


                            // Only icons kept in the app's own storage bucket are cached locally
                            if (category_icon_url.contains("sample-bucket.example/")) {
                                downloadImagesFromFirebaseStorage(category_icon_url);
                            }

                            HashMap<String, Object> hashMapSubCategory = (HashMap<String, Object>) hashMapCategory.get("subcategories");

                            for (String key : hashMapSubCategory.keySet()) {

                                // Each subcategory row stores its own key as subcategory_id and
                                // the parent category key as id. Name, setpriority and showinapp
                                // are copied as the raw Firebase values.
                                HashMap<String, Object> hashMapSubCategoryInsert = new HashMap<>();
                                HashMap<String, Object> subCategory = (HashMap<String, Object>) hashMapSubCategory.get(key);
                                hashMapSubCategoryInsert.put("subcategory_id", key);
                                hashMapSubCategoryInsert.put("id", singleCategory.getKey());
                                hashMapSubCategoryInsert.put("subcategory_name", subCategory.get("name"));
                                hashMapSubCategoryInsert.put("subcategory_setpriority", subCategory.get("setpriority"));
                                hashMapSubCategoryInsert.put("subcategory_showinapp", subCategory.get("showinapp"));

                                long rVal = databaseAcess.addSubCategory(hashMapSubCategoryInsert);
                                Log.d(TAG, String.valueOf(counter) + " " + rVal);
                            }
                            counter++;
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("Catch Exception ** " + e);
                        }
                    }

                    // Runs after the category reload; without user_data stored in preferences
                    // there is no user whose follows to read, and it does nothing.
                    setPreferencesForUserFollowing();

                    // Sent even when some categories failed to parse. Receivers see 1 whenever the
                    // snapshot arrived.
                    Intent intent = new Intent();
                    intent.setAction("com.solvavel.navra_bayko_jokes.intent.action.MESSAGE_PROCESSED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(PARAM_OUT_MSG, 1);
                    sendBroadcast(intent);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d(TAG, databaseError.getMessage());
                    // A cancelled read reports 0. The local tables are untouched in this case,
                    // because deletion happens only in onDataChange.
                    Intent intent = new Intent();
                    intent.setAction("com.solvavel.navra_bayko_jokes.intent.action.MESSAGE_PROCESSED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(PARAM_OUT_MSG, 0);
                    sendBroadcast(intent);
                }
            });

        } else if(!param1){
            Log.d(TAG, "Else " + databaseAcess.getCategoryCount());

            // When the local database is empty, no broadcast is sent at all, so a receiver waiting
            // on this action hears nothing.
            if (databaseAcess.getCategoryCount() > 0) {
                Intent intent = new Intent();
                intent.setAction("com.solvavel.navra_bayko_jokes.intent.action.MESSAGE_PROCESSED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(PARAM_OUT_MSG, 1);
                sendBroadcast(intent);
                Log.d(TAG, "handleActionFoo kattaCategory count greter than zero ");
            }

    }

    }

    /**
     * Reads the saved user as a KattaAuthor JSON string. For each followed id, it stores a true
     * boolean preference keyed by that id. Ids absent from the snapshot are left as they are, so
     * nothing is cleared here.
     */
    private void setPreferencesForUserFollowing() {
        final SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(this);

        Gson gson = new Gson();
        String json = sharedPreferenceManager.getString("user_data");
        KattaAuthor user = gson.fromJson(json, KattaAuthor.class);
        if (user == null) {
            return;
        }

        final DatabaseReference databaseReference = KattaFirebaseLinks.getPeopleRef().child(user.getUser_id()).child("following");

        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot singleDataSnapShot: dataSnapshot.getChildren()) {
                        sharedPreferenceManager.setBoolean(singleDataSnapShot.getKey(), true);
                }
                // Removed after the loop, which makes this a single read. onCancelled does not
                // remove it.
                databaseReference.removeEventListener(this);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Does nothing when the file already exists. Otherwise it resolves the storage reference and
     * starts the download. Any exception thrown while setting these up is swallowed, for example
     * from a URL that is not a storage URL.
     */
    public void downloadImagesFromFirebaseStorage(final String iconImageGSUrl) {
        Log.d(TAG, "downloadImagesFromFirebaseStorage ");
        File file = new File(ROOT_DIRECTORY, iconImageGSUrl);
        if (!file.exists()) {
            try {
                StorageReference storageReference = firebaseStorage.getReferenceFromUrl(iconImageGSUrl);

                // Downloads into a temp file first, then re-encodes it into the icon folder under
                // the last URL segment; the temp file is deleted either way.
                final File localFile = File.createTempFile("images", "jpg");

                storageReference.getFile(localFile)
                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                                localFile.delete();

                                // Keeps the text after the last slash as the file name, so
                                // "a/b/funny.png" gives "funny.png". Icons sharing that last
                                // segment overwrite each other.
                                String image_name =  iconImageGSUrl.substring(iconImageGSUrl.lastIndexOf('/') + 1, iconImageGSUrl.length());
                                // A file that does not decode is not saved.
                                if (bitmap != null) {
                                    saveImage(bitmap, image_name);
                                }
                                Log.d(TAG, "downloadImagesFromFirebaseStorage onSuccess");
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        localFile.delete();
                    }
                });
            } catch (Exception ignored) {

            }
        }
    }

    private void saveImage(Bitmap bitmap, String image_name) {
        Log.d(TAG, "Save Image Called ... ");
        File myDir = new File(ROOT_DIRECTORY);
        // mkdirs returns false when the folder already exists. That is why the isDirectory check,
        // not this result, decides whether to write.
        boolean dirsCreated = myDir.mkdirs();
        Log.d(TAG, "Save Image... " + dirsCreated);
        if (myDir.isDirectory()) {
            File file = new File(myDir, image_name);
            // An earlier icon with the same name is deleted and replaced.
            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 90 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();

            } catch (IOException e) {
                Log.d(TAG, "Save image exception" + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
