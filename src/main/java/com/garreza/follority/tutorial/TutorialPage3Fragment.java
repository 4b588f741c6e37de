/*
 * Supplies the third tutorial page as a fragment that does nothing beyond inflating
 * tutorial_page_3_fragment and returning it as its view.
 */
package com.garreza.follority.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garreza.follority.R;

////////////////////////////////////////////////////////////////////////////////////////////////////
// Class: TutorialPage3Fragment
////////////////////////////////////////////////////////////////////////////////////////////////////
//
// This fragment class represents the 3rd page of the tutorial.
//
////////////////////////////////////////////////////////////////////////////////////////////////////

public class TutorialPage3Fragment extends Fragment
{
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // The view is inflated without attaching it to container, because a fragment's view is added
      // to its parent by the fragment manager after onCreateView returns.
      return inflater.inflate(R.layout.tutorial_page_3_fragment, container, false);
   }
}
