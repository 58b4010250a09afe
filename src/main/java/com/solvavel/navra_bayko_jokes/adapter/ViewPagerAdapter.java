/*
 * Builds one swipeable page per element of the data list, each showing a joke's text with a
 * bookmark checkbox and a share button. When flag is true, the page at position 1 hides those
 * controls and loads a native ad instead, then refreshes the pager once the ad arrives. Bookmark
 * state lives in two places: a shared preference keyed "fav" plus the joke id, which sets the
 * checkbox when a page is built, and the fav table in DatabaseAccess, which is opened and closed
 * around each add or delete. Construction also applies a font-size style to the context from a
 * stored preference.
 */
package com.solvavel.navra_bayko_jokes.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.solvavel.navra_bayko_jokes.Data;
import com.solvavel.navra_bayko_jokes.FirebaseApplication;
import com.solvavel.navra_bayko_jokes.util.NetworkConnection;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.database.DatabaseAccess;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    Context context;
    /**
     * Elements are cast to Data only when a joke page is built; with flag true the element at
     * index 1 is never cast, so it may hold any object.
     */
    ArrayList<Object> data = null;
    LayoutInflater inflater;
    SharedPreferenceManager sfm;
    DatabaseAccess db;
    Boolean val;
    int temp = 0;
    /**
     * Captured once at construction; getCount reads the live list size instead, so list changes
     * show up after notifyDataSetChanged.
     */
    int currentCount = 0;
    Boolean flag;

    public ViewPagerAdapter(Context context, ArrayList<Object> data, Boolean flag) {
        this.context = context;
        this.data = data;
        sfm = new SharedPreferenceManager(context);
        db = DatabaseAccess.getInstance(context);
        this.flag = flag;
        currentCount = data.size();
        // Applies the stored font-size style to the shared context before any page is inflated
        // from it.
        setAppTheme();

    }

    @Override
    public int getCount() {
        // Includes the ad slot in the count, so with flag true a list needs at least two elements
        // for position 1 to exist.
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // Pages are keyed by their root view, because instantiateItem returns the inflated view
        // itself; the cast assumes viewpager_item's root is a RelativeLayout.
        return v == ((RelativeLayout) obj);
    }

    @Override
    public int getItemPosition(Object object) {
        // The base PagerAdapter returns POSITION_UNCHANGED, so notifyDataSetChanged keeps existing
        // pages rather than rebuilding them.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false because the view is added to the pager by hand just
        // below.
        final View itemView = inflater.inflate(R.layout.viewpager_item, container,
                false);

        final TextView txtQuote = (TextView) itemView.findViewById(R.id.single_sen);
        ImageButton btn_share = (ImageButton) itemView.findViewById(R.id.share);
        NativeExpressAdView adview = (NativeExpressAdView) itemView.findViewById(R.id.adView);
        ((ViewPager) container).addView(itemView);

        final CheckBox check = (CheckBox) itemView.findViewById(R.id.fav_check);
        if (flag == true) {
            // Position 1 shows a native ad instead of a quote
            if (position == 1) {
                System.out.println();
                // The quote is GONE so it frees its space, while the checkbox and share button are
                // INVISIBLE and keep their layout space.
                txtQuote.setVisibility(View.GONE);
                check.setVisibility(View.INVISIBLE);
                btn_share.setVisibility(View.INVISIBLE);

                AdRequest adRequest = new AdRequest.Builder().addTestDevice("8263296A046EC49CB78C859B6C5EA75D").build();
                adview.loadAd(adRequest);


                adview.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // Failures go only to the base listener, so the ad view keeps whatever
                        // visibility the layout gave it.
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        System.out.println("NATIVE AD OPENED");
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        System.out.println("NATIVE AD LOADED");
                        // The ad view is shown only once content has loaded.
                        adview.setVisibility(View.VISIBLE);
                        ViewPagerAdapter.this.notifyDataSetChanged();
                    }
                });

            } else {
                // Data index equals page position, so index 1 holds the ad placeholder and, for
                // example, position 2 reads the second joke shown, data.get(2).
                final Data joke = (Data) data.get(position);
                txtQuote.setText(joke.quote);
                System.out.println("shared value " + sfm.getString("unseen" + position) + " position " + position);
                // Preferences are keyed by joke id, not by page position, so bookmark state
                // follows the joke into any list that contains it.
                val = sfm.getBoolean("image" + joke.id);
                // Set before the listener is attached below, so restoring saved state does not
                // fire onCheckedChanged or write to the database.
                check.setChecked(sfm.getBoolean("fav" + joke.id));
                final NetworkConnection networkConnection = new NetworkConnection(context);
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        FlurryAgent.logEvent(context.getResources().getString(R.string.indi_book));
                        // The preference is written first, then the database; open and close
                        // bracket each change on the shared singleton connection.
                        sfm.setBoolean("fav" + joke.id, isChecked);
                        db.open();
                        if (isChecked) {
                            // Data keeps the id as a string, so it is parsed back to an int here;
                            // a non-numeric id would throw NumberFormatException.
                            db.addFav(Integer.parseInt(joke.id), joke.quote, joke.type);
                            Toast.makeText(context, "बुकमार्क मध्ये जोडले ", Toast.LENGTH_SHORT).show();
                        } else {
                            db.deleteFav(joke.id);
                            Toast.makeText(context, "बुकमार्क मधून काढले ", Toast.LENGTH_SHORT).show();
                        }
                        db.close();
                    }
                });
                btn_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlurryAgent.logEvent(context.getResources().getString(R.string.indi_share));

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        StringBuilder sb = new StringBuilder();
                        sb.append("\n\n" + "अजून नवरा बायको जोक्ससाठी डाउनलोड करा ");
                        sb.append("'नवरा बायको जोक्स'" + "\n");
                        sb.append("https://play.google.com/store/apps/details?id=com.solvavel.navra_bayko_jokes&referrer=utm_source%3Dshrnavra_bayko_jokes");


                        // The shared text is the page's visible quote followed by the promotional
                        // lines built above.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, txtQuote.getText() + sb.toString());
                        try {
                            // NEW_TASK allows starting the chooser from a non-Activity context;
                            // any failure, such as no app handling the intent, is swallowed.
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(shareIntent);
                        } catch (Exception ex) {

                        }
                    }
                });
            }
        } else {
            // Without the ad slot, every position maps directly to a joke at the same index.
            final Data joke = (Data) data.get(position);
            txtQuote.setText(joke.quote);
            System.out.println("shared value " + sfm.getString("unseen" + position) + " position " + position);
            val = sfm.getBoolean("image" + joke.id);
            check.setChecked(sfm.getBoolean("fav" + joke.id));
            final NetworkConnection networkConnection = new NetworkConnection(context);
            // Same bookmark handling as the ad-enabled branch: preference first, then an add or
            // delete in the fav table.
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    FlurryAgent.logEvent(context.getResources().getString(R.string.indi_book));
                    sfm.setBoolean("fav" + joke.id, isChecked);
                    db.open();
                    if (isChecked) {
                        db.addFav(Integer.parseInt(joke.id), joke.quote, joke.type);
                        Toast.makeText(context, "बुकमार्क मध्ये जोडले ", Toast.LENGTH_SHORT).show();
                    } else {
                        db.deleteFav(joke.id);
                        Toast.makeText(context, "बुकमार्क मधून काढले ", Toast.LENGTH_SHORT).show();
                    }
                    db.close();
                }
            });
            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent(context.getResources().getString(R.string.indi_share));
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    StringBuilder sb = new StringBuilder();
                    sb.append("\n\n" + "अजून नवरा बायको जोक्ससाठी डाउनलोड करा ");
                    sb.append("'नवरा बायको जोक्स'" + "\n");
                    sb.append("https://play.google.com/store/apps/details?id=com.solvavel.navra_bayko_jokes&referrer=utm_source%3Dshrnavra_bayko_jokes");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, txtQuote.getText() + sb.toString());
                    try {
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(shareIntent);
                    } catch (Exception ex) {
                    }
                }
            });
        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    private void setAppTheme() {
        // A missing value reads as the empty default and selects the small style; "font1" also
        // gives small and "font3" gives large, while any other value, such as "font2", sets no
        // style and leaves the context's current theme in place.
        if (!FirebaseApplication.preferenceGetString("AppliedTheme", "").equals("")) {

            if (FirebaseApplication.preferenceGetString("AppliedTheme", "").equals("font1")) {
                context.setTheme(R.style.FontSizeSmall);
                System.out.println("font1");
            } else if (FirebaseApplication.preferenceGetString("AppliedTheme", "").equals("font3")) {
                context.setTheme(R.style.FontSizeLarge);
                System.out.println("font3");
            }

        } else {
            context.setTheme(R.style.FontSizeSmall);
            System.out.println("else font1");
        }
    }


}
