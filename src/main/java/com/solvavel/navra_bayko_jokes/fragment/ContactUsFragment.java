/*
 * Inflates the contact layout and turns the start of its email TextView's text into a styled,
 * tappable link that opens an email chooser with the recipient filled in. setLinkToGmail reads the
 * view's existing text, so it must run after findViewById in onCreateView.
 */
package com.solvavel.navra_bayko_jokes.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavel.navra_bayko_jokes.R;

public class ContactUsFragment extends Fragment {

    public static final String ARG_POSITION = "position";
    TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact_us, container, false);

        textView = (TextView) rootView.findViewById(R.id.email);
        setLinkToGmail();

        return rootView;
    }

    /**
     * The spans cover characters 0 to first.length(), so the link and its styling fall on the
     * address only when the TextView's text begins with exactly that string.
     */
    private void setLinkToGmail() {
        String myString = textView.getText().toString();
        SpannableString ss = new SpannableString(myString);

        //String: Simple Clickable Link
        String first = "contact@mail.example";
        myString.toString().indexOf(first);

        ClickableSpan firstwordClick = new ClickableSpan() {
            @Override
            public void onClick(View widget)
            {
                String to= "contact@mail.example";
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/html");
                // setPackage limits which installed app may resolve the intent.
                email.setPackage("com.google.android.gm");
                email.putExtra(Intent.EXTRA_EMAIL, new String[] {to});

                // This second setType replaces the first, so the intent that is sent carries
                // message/rfc822.
                email.setType("message/rfc822");
                startActivity(Intent.createChooser(email, "Choose an Email client :"));

            }
        };
        ss.setSpan(firstwordClick, 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF1822F7")), 0, first.length(), 0);
        ss.setSpan(new UnderlineSpan(), 0, first.length(), 0);
        ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, first.length(), 0);
        // Underlines from 0 through the end of the first "offer". If that word is absent, indexOf
        // gives -1 and the underline ends at index 4.
        ss.setSpan(new UnderlineSpan(), 0, myString.indexOf("offer") + 5, 0);
        textView.setLinksClickable(true);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the span is
        // drawn but onClick never fires.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ss, TextView.BufferType.SPANNABLE);
    }
}
