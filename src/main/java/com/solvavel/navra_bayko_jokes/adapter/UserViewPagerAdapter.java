/*
 * Pages through text entries, one per page, each with a share button. The button logs a Flurry
 * event and sends the page's text with the app name and a store link through ACTION_SEND. Before
 * any page is built, the constructor applies a font-size theme from the "AppliedTheme" preference,
 * using the same mapping as TrollViewPagerAdapter. Pages are inflated on demand in instantiateItem
 * and removed in destroyItem.
 */
package com.solvavel.navra_bayko_jokes.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.solvavel.navra_bayko_jokes.FirebaseApplication;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.database.DatabaseAccess;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;

import java.util.ArrayList;

public class UserViewPagerAdapter  extends android.support.v4.view.PagerAdapter{
    Context context;
    LayoutInflater inflater;
    ArrayList<String> data=null;
    int temp=0;
    int currentCount = 0;
    SharedPreferenceManager sfm;
    DatabaseAccess db;
    Boolean flag,val;

    public UserViewPagerAdapter(Context context, ArrayList<String> data){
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
        // Reads the list's current size, so entries added later reach the pager only after
        // notifyDataSetChanged.
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches a page to its view by identity; the cast requires the page root to be a
        // RelativeLayout.
        return view == ((RelativeLayout) object);
    }
    @Override
    public int getItemPosition(Object object) {
        // The base class reports every page as unchanged, so pages that already exist keep the
        // text they were built with.
        return super.getItemPosition(object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.viewpager_item_user, container,
                false);
        final TextView txtQuote = (TextView) viewLayout.findViewById(R.id.single_sen);
        ImageButton btn_share = (ImageButton) viewLayout.findViewById(R.id.share);
        ((ViewPager) container).addView(viewLayout);
        // The text is set once, when the page is created, from the string at this position at that
        // time.
        txtQuote.setText(data.get(position));
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(context.getResources().getString(R.string.indi_share));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Appends a blank line, the app name and a store link for this package with a
                // referrer parameter.
                String link = "\n\n"+context.getResources().getString(R.string.app_name)+"" +
                        " \nhttps://play.google.com/store/apps/details?id="
                        + context.getPackageName()+"&referrer=utm_source%3Dpost_share";

                shareIntent.putExtra(Intent.EXTRA_TEXT, txtQuote.getText() + link);
                try {
                    // NEW_TASK allows the share to start from a Context that is not an Activity; a
                    // failed start, such as when no app can share text, is caught, so the tap then
                    // has no effect.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(shareIntent);
                } catch (Exception ex) {
                }
            }
        });

        return viewLayout;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    /**
     * Maps "font1" and an empty or missing value to FontSizeSmall and "font3" to FontSizeLarge;
     * any other non-empty value leaves the context's theme unchanged.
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
}
