/*
 * Pages through image URLs, loading each one into its own page with Picasso, and lets the user
 * save the current page as a PNG. Pressing share draws that page's layout into a bitmap on the
 * main thread. A RemoteDataTask then shows a blocking progress dialog, writes the bitmap in the
 * background and reports the result in a toast. relative, bitmap and imagePath carry state between
 * these steps, so generateBitmap has to run before the task that reads bitmap. The constructor
 * also applies a font-size theme chosen from the "AppliedTheme" preference.
 */
package com.solvavel.navra_bayko_jokes.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.solvavel.navra_bayko_jokes.FileUtils;
import com.solvavel.navra_bayko_jokes.FirebaseApplication;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.database.DatabaseAccess;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TrollViewPagerAdapter  extends android.support.v4.view.PagerAdapter{
    Activity context;
    LayoutInflater inflater;
    ArrayList<String> data=null;
    int temp=0;
    int currentCount = 0;
    SharedPreferenceManager sfm;
    DatabaseAccess db;
    Boolean flag,val;
    RelativeLayout relative;
    private String imagePath;
    private Bitmap bitmap;
    /**
     * Created in each task's onPreExecute and dismissed in its onPostExecute, so it is shown for
     * the whole save.
     */
    public ProgressDialog mProgressDialog;

    public TrollViewPagerAdapter(Activity context, ArrayList<String> data){
        this.context=context;
        this.data=data;
        sfm=new SharedPreferenceManager(context);
        db = DatabaseAccess.getInstance(context);
        flag=flag;
        currentCount=data.size();
        setAppTheme();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches a page to its view by identity; the cast requires the page root returned by
        // instantiateItem to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }
    @Override
    public int getItemPosition(Object object) {
        // The base class reports every page as unchanged, so notifyDataSetChanged does not rebuild
        // pages that already exist.
        return super.getItemPosition(object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.viewpager_item_troll, container,
                false);
        final ImageView img = (ImageView) viewLayout.findViewById(R.id.img);
        final RelativeLayout itemRelative = (RelativeLayout) viewLayout.findViewById(R.id.relative_layout);
        // Holds the most recently built page; the share listener resets it to its own page before
        // it is used.
        relative = itemRelative;
        ImageButton btn_share = (ImageButton) viewLayout.findViewById(R.id.share);
        ((ViewPager) container).addView(viewLayout);
        // Picasso loads the URL asynchronously, so the image appears in the page once it arrives.
        Picasso.with(context).load(data.get(position)).into(img);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capture the page whose button was pressed, not the last one created
                relative = itemRelative;
                generateBitmap();
                System.out.println("Position "+position);
                // The background step reads the bitmap made just above, so the snapshot has to
                // come first.
                new RemoteDataTask().execute();
            }
        });

        return viewLayout;
    }
    /**
     * The object is the root view returned by instantiateItem, so removing it clears the whole
     * page.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }


    private class RemoteDataTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(context);
            // Set progressdialog title
            mProgressDialog.setTitle("Please wait");
            // Set progressdialog message
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // save reports whether the file was written, so a failed write is not shown as saved.
            return save();
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            // Runs on the main thread after the write and maps the result of save to the message
            // shown.
            Toast.makeText(context, saved ? "Saved Successfully" : "Save failed", Toast.LENGTH_SHORT).show();
            mProgressDialog.dismiss();
        }
    }

    /**
     * Maps "font1" to FontSizeSmall, "font3" to FontSizeLarge, and an empty or missing value to
     * FontSizeSmall; any other non-empty value, such as "font2", leaves the activity's theme
     * unchanged.
     */
    private void setAppTheme() {
        if (!FirebaseApplication.preferenceGetString("AppliedTheme", "").equals("")) {
            if (FirebaseApplication.preferenceGetString("AppliedTheme", "").equals("font1")) {
                context.setTheme(R.style.FontSizeSmall);
                System.out.println("font1");
            }
            else  if (FirebaseApplication.preferenceGetString("AppliedTheme","").equals("font3")) {
                context.setTheme(R.style.FontSizeLarge);
                System.out.println("font3");
            }
        } else {
            context.setTheme(R.style.FontSizeSmall);
            System.out.println("else font1");
        }
    }

    private void generateBitmap() {
        // The bitmap matches the page's laid-out size. Example: a 1080×1500 page gives an
        // ARGB_8888 bitmap of 1080 × 1500 × 4 = 6,480,000 bytes. A page that is not laid out yet
        // has width or height 0, and createBitmap throws.
        bitmap = Bitmap.createBitmap(relative.getWidth(), relative.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        relative.draw(canvas);
        // Also writes a local copy through FileUtils; save later puts its path into the capture
        // intent.
        imagePath = FileUtils.saveBitmapToLocal(bitmap, context);
    }
    boolean save(){

        // The name combines date and time to the second, so saves made in different seconds get
        // different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        final Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final File imagesFolder = new File(Environment.getExternalStorageDirectory()
                + "/media/Navra Bayko Jokes/");
        // If the folder already exists, it is reused.
        imagesFolder.mkdirs();

        final String file_name = "troll" + "_" + timeStamp + ".png";
        final File localOutputFile = new File(imagesFolder, file_name);
        final Uri uriSavedImage = Uri.fromFile(localOutputFile);
        imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, imagePath);
        // The stream is closed also when compressing or flushing fails.
        try (OutputStream fos = context.getContentResolver().openOutputStream(uriSavedImage)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            // Asks the media scanner to index the new file so it appears in gallery apps.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(localOutputFile)));
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an exception, and the task then shows "Save failed".
        return false;
    }
}
