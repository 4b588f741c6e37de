/*
 * Supplies the first tutorial page as a fragment whose whole view comes from the
 * tutorial_page_1_fragment layout; it keeps no state and has no logic of its own.
 */
package com.garreza.follority.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garreza.follority.R;

////////////////////////////////////////////////////////////////////////////////////////////////////
// Class: TutorialPage1Fragment
////////////////////////////////////////////////////////////////////////////////////////////////////
//
// This fragment class represents the 1st page of the tutorial.
//
////////////////////////////////////////////////////////////////////////////////////////////////////

public class TutorialPage1Fragment extends Fragment
{
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // Passing false keeps the inflated view detached: container only supplies layout parameters,
      // and the fragment machinery attaches the returned view itself.
      return inflater.inflate(R.layout.tutorial_page_1_fragment, container, false);
   }
}
