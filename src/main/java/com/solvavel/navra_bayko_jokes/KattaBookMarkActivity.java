/*
 * Shows the posts bookmarked in the local Katta database as a list. When there are none, it shows
 * a short toast instead. The toolbar gets an Up arrow and the bookmark title.
 */
package com.solvavel.navra_bayko_jokes;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvavel.navra_bayko_jokes.adapter.KattaPostAdapter;
import com.solvavel.navra_bayko_jokes.database.KattaDatabaseAccess;

public class KattaBookMarkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.katta_activity_book_mark);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_text);
        textView.setText(getString(R.string.bookmark));



        KattaDatabaseAccess db = KattaDatabaseAccess.getInstance(this);
         // getBookMarkedPost is called once here to count the posts and again below to feed the
         // adapter. Each call's result is used separately.
         if (db.getBookMarkedPost().size()>0){
             ListView listView = (ListView) findViewById(R.id.list_view);
             // If the layout has no list_view, nothing is shown, and no toast appears either,
             // because the toast belongs only to the empty case.
             if (listView !=null){

                 KattaPostAdapter customAdapter  = new KattaPostAdapter(this, R.layout.katta_home_fragment_item, db.getBookMarkedPost());
                 listView.setAdapter(customAdapter);
             }
         }else {
             Toast.makeText(this,getString(R.string.nobookmarks),Toast.LENGTH_SHORT).show();
         }





    }
}
