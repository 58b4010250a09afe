/*
 * Shows one troll image, chosen from a list of URLs passed in the intent at index "pos", with a
 * progress animation until Picasso finishes loading it. Save renders the whole layout into a
 * bitmap on the UI thread, then a background task writes it as a PNG to external storage and asks
 * the media scanner to index it. Share takes the ImageView's drawing cache, writes it as a JPEG in
 * app storage and sends it with a text message through a chooser. Storage read and write
 * permissions are requested on start, and a settings dialog appears on later runs when the system
 * prompt is no longer offered. generateBitmap must precede the save task because save() reads the
 * bitmap field.
 */
package com.solvavel.navra_bayko_jokes;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.solvavel.navra_bayko_jokes.adapter.TrollViewPagerAdapter;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class TrollViewPagerActivity extends AppCompatActivity {

    TrollViewPagerAdapter adapter;
    /**
     * Replaced in onCreate by the list from the intent.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    int pos;
    ImageView img;
    ProgressBar progressBar;
    private RelativeLayout relative;
    private ImageButton btn_save;
    private ImageButton btn_share;
    private Bitmap bitmap;
    /**
     * Path returned by FileUtils for the rendered layout; save() only puts it as an extra on an
     * intent it builds.
     */
    private String imagePath;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_WRITE = 100;
    /**
     * Created in the task's onPreExecute and dismissed in its onPostExecute.
     */
    public ProgressDialog mProgressDialog;
    String title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_item_troll);
        // "pos" must be a valid index into this list, or the Picasso load below throws.
        arrayList = getIntent().getStringArrayListExtra("data");
        pos = getIntent().getIntExtra("pos", 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_text);
        mTitle.setText(R.string.troll_images);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        trackerAnalytics();

        img = (ImageView) findViewById(R.id.img);
        relative = (RelativeLayout) findViewById(R.id.relative_layout);
        btn_save = (ImageButton) findViewById(R.id.save);
        btn_share = (ImageButton) findViewById(R.id.share);

        // Animates the bar's progress from 0 to 500 over 990 ms, slowing toward the end.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 500);
        animation.setDuration(990); //in milliseconds
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();

        animation.setRepeatCount(10);
        // On success the bar is hidden; on error it stays visible.
        Picasso.with(this).load(arrayList.get(pos)).into(img, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.clearAnimation();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {

            }
        });
        handleDangerousPermissions();
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(getResources().getString(R.string.troll_images_save));
                // Drawing the layout has to happen here on the UI thread. The background task only
                // compresses and writes the bitmap this produces.
                generateBitmap();
                new RemoteDataTask().execute();
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(getResources().getString(R.string.troll_images_share));

                // Enables the cache so getDrawingCache yields a bitmap of the image as shown, then
                // disables it after the chooser starts.
                img.setDrawingCacheEnabled(true);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                String link = "\n\nअजून गमतीशीर जोक्ससाठी डाउनलोड करा 'नवरा बायको जोक्स'\n" + "https://play.google.com/store/apps/details?id=com.solvavel.navra_bayko_jokes&referrer=utm_source%3Dshr_vinodi_katta";
                shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                shareIntent.setType("image/jpg");
                // If the conversion fails, the URI is null and the stream extra is null.
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        bitmapToUriConverter(img.getDrawingCache()));
                startActivity(Intent.createChooser(shareIntent, "Share image using"));

                img.setDrawingCacheEnabled(false);

            }
        });
    }

    /**
     * Uses the layout's current size, so it must already be laid out. A zero width or height makes
     * createBitmap throw.
     */
    private void generateBitmap() {
        bitmap = Bitmap.createBitmap(relative.getWidth(), relative.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        relative.draw(canvas);
        imagePath = FileUtils.saveBitmapToLocal(bitmap, TrollViewPagerActivity.this);
    }

    /**
     * Copies the bitmap at its own size, writes it as a quality-100 JPEG under a random file name
     * in the app's files directory and returns a file URI. Any exception is logged and null is
     * returned.
     */
    public Uri bitmapToUriConverter(Bitmap mBitmap) {
        Uri uri = null;
        try {
            Bitmap newBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth(),
                    mBitmap.getHeight(), true);
            // The random int may be negative, giving names such as "Image-42.jpeg".
            File file = new File(this.getFilesDir(), "Image"
                    + new Random().nextInt() + ".jpeg");
            FileOutputStream out = this.openFileOutput(file.getName(),
                    Context.MODE_WORLD_READABLE);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
//get absolute path
            String realPath = file.getAbsolutePath();
            File f = new File(realPath);
            uri = Uri.fromFile(f);

        } catch (Exception e) {
            Log.e("Your Error Message", e.getMessage());
        }
        return uri;
    }

    /**
     * Runs on the task's background thread. It writes the bitmap field as a quality-100 PNG named
     * "troll_" plus a yyyyMMdd_HHmmss timestamp plus ".png" in a folder under external storage.
     * I/O errors are printed, skip the scan broadcast and return false; true means it was saved.
     */
    boolean save() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final File imagesFolder = new File(Environment.getExternalStorageDirectory() + "/media/Bandya Guruji/");
        // Creates the folder and any missing parents, and has no effect if the folder already
        // exists.
        imagesFolder.mkdirs();
        String fileName = "troll_" + timeStamp + ".png";
        final File output = new File(imagesFolder, fileName);
        Uri uriSavedImage = Uri.fromFile(output);
        imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, imagePath);

        // The stream is closed also when compressing or flushing fails.
        try (OutputStream fos = getContentResolver().openOutputStream(uriSavedImage)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            // Broadcasts the new file so gallery apps index it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(output);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing if write access is already granted. Otherwise it always requests read and
     * write access. When no rationale is due, the first run only stores the flag. Later runs with
     * no rationale show a dialog pointing to app settings before the request.
     */
    public void handleDangerousPermissions() {

        int hasWritePermissions = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> permissions = new ArrayList<String>();

        if (hasWritePermissions != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

                // Dialog for explicit permission
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("To enable game functionality,\nGo to Permissions -> Enable Read/Write Permission");
                builder.setTitle("Permissions Required");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings as a new task, kept out
                        // of history and recents.
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.setData(Uri.parse("package:" + TrollViewPagerActivity.this.getPackageName()));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(i);
                    }
                });

                SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(this);
                if (sharedPreferenceManager.getBoolean("isFirstTimeDontShowDialogSignUp")) {
                    builder.show();
                } else {
                    sharedPreferenceManager.setBoolean("isFirstTimeDontShowDialogSignUp", true);
                }

                System.out.println("Dialog to be shown here.........");
            }

            // Permissions that are required for app to work
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        System.out.println("Request code........." + requestCode + " " + grantResults.length);

        switch (requestCode) {
            case MY_PERMISSIONS_WRITE: {
                // Indexes grantResults by the permissions index, relying on both arrays having
                // equal length. Empty arrays skip the loop.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Permissions", "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d("Permissions", "Permission Denied: " + permissions[i]);
                    }
                }
            }

            break;
        }
    }

    /**
     * Sends a screen view under this screen's fixed name and turns on advertising id collection
     * for this tracker.
     */
    public void trackerAnalytics() {
        Tracker t = ((FirebaseApplication) getApplication()).getTracker(
                FirebaseApplication.TrackerName.APP_TRACKER);

        t.setScreenName("Trolling Image Full Page Actvity");

        // Build and send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
        t.enableAdvertisingIdCollection(true);
    }

    /**
     * Shows a modal, non-cancellable progress dialog on the UI thread, runs save() in the
     * background, then shows whether it saved and dismisses the dialog back on the UI thread.
     */
    private class RemoteDataTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(TrollViewPagerActivity.this);
            mProgressDialog.setTitle("Please wait");
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            return save();
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            Toast.makeText(getApplicationContext(), saved ? "Saved Successfully" : "Save failed", Toast.LENGTH_SHORT).show();
            mProgressDialog.dismiss();
        }
    }
}
