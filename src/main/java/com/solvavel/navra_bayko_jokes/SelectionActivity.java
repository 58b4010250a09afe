/*
 * Shows a start screen with two images. One opens MainActivity and the other opens
 * KattaRegistrationActivity, and each tap logs a Flurry event named by a string resource. Neither
 * handler calls finish, so this activity stays on the stack and back from either target returns
 * here.
 */
package com.solvavel.navra_bayko_jokes;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

public class SelectionActivity extends AppCompatActivity {
    ImageView imageBandyaGurji, imageKatta;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selection_activity);
        imageBandyaGurji = (ImageView)findViewById(R.id.bandya_guruji);
        imageKatta = (ImageView)findViewById(R.id.katta);

        imageBandyaGurji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SelectionActivity.this, MainActivity.class);
                startActivity(i);
                // startActivity only queues the launch, so this logging still runs before the next
                // screen appears.
                FlurryAgent.logEvent(getResources().getString(R.string.bandya_guruji_framework));
            }
        });
        imageKatta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SelectionActivity.this, KattaRegistrationActivity.class);
                startActivity(i);
                FlurryAgent.logEvent(getResources().getString(R.string.marathi_katta_framework));
            }
        });
    }
}
