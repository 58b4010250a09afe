/*
 * Checks the splash screen's two routes. On a first run it pages through three slides, and the
 * last slide shows a start button that opens registration. When the signup flag is already stored
 * it goes straight to the home screen. In both cases the splash finishes.
 */
package com.solvavel.navra_bayko_jokes;

import static com.solvavel.navra_bayko_jokes.KattaPeople.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KattaIntroTest {

    @Before
    public void reset() {
        // Resets the shared singletons before each test, as KattaPeople.seed() also does first.
        Singletons.reset();
    }

    @Test
    public void threeSlidesAndTheStartButtonOnTheLastOpensRegistration() {
        KattaSplashScreenActivity intro = start(KattaSplashScreenActivity.class, new Intent());
        ViewPager pager = (ViewPager) intro.findViewById(R.id.myviewpager);
        View startButton = intro.findViewById(R.id.btn_start);
        assertEquals(3, pager.getAdapter().getCount());
        // The start button stays gone on pages 0 and 1 and appears only on page 2, the last of
        // three.
        assertEquals(View.GONE, startButton.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.GONE, startButton.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, startButton.getVisibility());

        startButton.performClick();
        assertEquals(KattaRegistrationActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aSignedUpUserGoesStraightHome() {
        // Storing signup as true before launch makes the splash skip the slides.
        new SharedPreferenceManager(RuntimeEnvironment.getApplication()).setBoolean("signup", true);
        KattaSplashScreenActivity intro = start(KattaSplashScreenActivity.class, new Intent());
        assertEquals(KattaHomeActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
