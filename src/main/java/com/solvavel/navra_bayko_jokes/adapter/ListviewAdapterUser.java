/*
 * Feeds a ListView with plain strings, one row per string, keeping each row's child views in a
 * Holder stored in the row's tag so recycled rows skip the lookups. getView binds the text and
 * wires three actions per row. A long press copies the string to the clipboard. The share button
 * plays an animation and then sends the row's text with the app name and a store link. A tap opens
 * UserViewPagerActivity with the whole list, the title and the tapped position. updateList swaps
 * the list that all of these read.
 */
package com.solvavel.navra_bayko_jokes.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.UserViewPagerActivity;

import java.util.ArrayList;

public class ListviewAdapterUser extends ArrayAdapter<String> {
    Activity context;
    int layoutResourceId;
    /**
     * Read by getCount, getView and every row listener; the empty list set here is replaced in the
     * constructor.
     */
    ArrayList<String> data = new ArrayList<String>();
    /**
     * Passed unchanged to UserViewPagerActivity under the "title" extra.
     */
    String title;

    public ListviewAdapterUser(Activity context, int layoutResourceId,
                               ArrayList<String> data, String title) {
        // The same list goes to the base ArrayAdapter, so both refer to one list until updateList
        // swaps the field.
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.title = title;
        System.out.println("Context " + context);

    }

    /**
     * Swaps the list used by getCount, getView and the click handlers, and redraws the rows; the
     * list held by the ArrayAdapter base is left unchanged.
     */
    public void updateList(ArrayList<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts the field's list rather than the base adapter's, so after updateList the row
        // count follows the new list.
        return data.size();
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        final Holder holder;
        System.out.println("Context getview" + context);
        LayoutInflater inflater;
        // A null row means there is nothing to recycle, so a fresh row is inflated and its holder
        // is stored in the tag; otherwise the tag already holds the holder made when that row was
        // first inflated.
        if (row == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new Holder();
            holder.txtQuote = row.findViewById(R.id.txt);
            holder.r = row.findViewById(R.id.linear);
            holder.share = row.findViewById(R.id.share);
            row.setTag(holder);

        } else {
            holder = (Holder) row.getTag();
        }

        holder.txtQuote.setText(data.get(position));
        // Listeners are set on every bind and replace those left from the row's previous position,
        // so each closure uses the position now shown.
        holder.txtQuote.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Reads data when the press happens, so the copied text comes from the list
                // current at that moment.
                ClipData clip = ClipData.newPlainText("text", data.get(position));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so releasing it does not also tap the row.
                return true;
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The share is sent only from onAnimationEnd, so the button animation plays out
                // fully before the share target opens.
                Animation animation_btn = AnimationUtils.loadAnimation(context, R.anim.back_to_front_animation);
                animation_btn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        final String link = "\n\n" + context.getResources().getString(R.string.app_name) +
                                " \nhttps://play.google.com/store/apps/details?id=" + context.getPackageName() + "&referrer=utm_source%3Dpost_share";

                        // Sends the text on screen, then a blank line, the app name and a store
                        // link built from the package name with a referrer parameter.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, holder.txtQuote.getText() + link);
                        try {
                            // A failed start, for example when no app can handle the intent, is
                            // caught, so the tap does nothing instead of crashing.
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(shareIntent);
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                v.startAnimation(animation_btn);


            }
        });


        holder.txtQuote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, UserViewPagerActivity.class);
                // The whole list and the tapped index go along, so the pager can open at this
                // entry and the user can swipe to the others.
                i.putStringArrayListExtra("data", data);
                i.putExtra("title", title);
                i.putExtra("pos", position);
                context.startActivity(i);
            }
        });
        return row;

    }

    /**
     * Caches a row's child views, looked up once when the row is inflated.
     */
    class Holder {
        TextView txtQuote, read_more;
        LinearLayout r;
        Button share;
    }


}
