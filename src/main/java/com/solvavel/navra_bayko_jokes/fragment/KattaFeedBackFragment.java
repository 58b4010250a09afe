package com.solvavel.navra_bayko_jokes.fragment;

/**
 * Holds the callback through which the category screen records the reader's answer to the
 * over-18 question.
 */
public class KattaFeedBackFragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(boolean isAbove18);
    }
}
