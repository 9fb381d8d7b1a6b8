/*
 * Shows a subscription information screen. It has a privacy and terms line built from two
 * clickable spans and a cancel-subscription link, and each of these opens a PolicyFragment with a
 * URL and a title. These fragments stack over the layout in R.id.fl_fragment, each with its own
 * back-stack entry. A single OnBackPressedCallback decides whether back pops the top fragment or
 * closes the activity, and the close image goes through the same callback.
 */
package com.dp.status.video.inapppurchase;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.sky.editor.dpvideo.R;

import app.fragments.PolicyFragment;

public class PurchaseInfoActivity extends AppCompatActivity {

    public OnBackPressedCallback backPressedCallback;
    public final OnBackPressedDispatcher backPressedDispatcher = getOnBackPressedDispatcher();

    /**
     * Uses add instead of replace, so earlier layers stay beneath. Each call adds a back-stack
     * entry named after the fragment class, and popFragment undoes one at a time. Entering uses
     * slide_left and popping uses slide_right.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_left,
                        R.anim.slide_left,
                        R.anim.slide_right,
                        R.anim.slide_right)
                .add(R.id.fl_fragment, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    public void popFragment() {
        // Schedules removal of the most recent back-stack entry.
        getSupportFragmentManager().popBackStack();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_info);
        String privacyBottom = getResources().getString(R.string.privacy_bottom);
        String privacyText = getResources().getString(R.string.privacypolicy);
        String termsText = getResources().getString(R.string.termsofservice);
        // Text is built as "<bottom> <privacy> & <terms>"; the span offsets below depend on these
        // exact separators.
        SpannableString spannableString = new SpannableString(privacyBottom + " " + privacyText + " & " + termsText);
        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                showFragment(PolicyFragment.newInstance("https://www.app-publisher.example/" + "privacy.html", "Privacy Policy"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the span blue and underlined in place of the default link style.
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE); // Change text color
                ds.setUnderlineText(true);
            }
        };
        ClickableSpan termsClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {

                showFragment(PolicyFragment.newInstance("https://www.app-publisher.example/" + "TermsOfService.html", "Terms of Service"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE); // Change text color
                ds.setUnderlineText(true);
            }
        };

        // Apply the ClickableSpan to the "Privacy Policy" part of the string
        int privacyStart = privacyBottom.length() + 1;
        int privacyEnd = privacyStart + privacyText.length();
        spannableString.setSpan(privacyClick, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Adding 3 skips " & "; for a bottom text of length 10 and a privacy text of length 14,
        // privacy covers 11 to 25 and terms starts at 28.
        int termsStart = privacyStart + privacyText.length() + 3;
        int termsEnd = termsStart + termsText.length();

        spannableString.setSpan(termsClick, termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView policyText = findViewById(R.id.txt_privacypolicy);
        TextView cancelSubscriptionText = findViewById(R.id.txt_cancel_subscription);

        policyText.setText(spannableString);
        // LinkMovementMethod is needed for taps on the ClickableSpans to reach onClick; the
        // transparent highlight hides the tap highlight.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText.setHighlightColor(Color.TRANSPARENT);


        View closeButton = findViewById(R.id.img_closed);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close image behaves exactly like the back button.
                backPressedCallback.handleOnBackPressed();
            }
        });

        cancelSubscriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the store's help page on cancelling subscriptions inside the same
                // PolicyFragment.
                showFragment(PolicyFragment.newInstance("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en", "Cancel Subscription"));
            }
        });


        // Pops a fragment only when one is found under R.id.fl_fragment. Otherwise the activity
        // finishes.
        backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (getSupportFragmentManager().findFragmentById(R.id.fl_fragment) != null) {
                    popFragment();
                } else {
                    finish();
                }
            }
        };



        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is at least started.
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

}
