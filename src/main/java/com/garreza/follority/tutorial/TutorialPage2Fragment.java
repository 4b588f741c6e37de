/*
 * Supplies the second tutorial page as a fragment that only inflates tutorial_page_2_fragment;
 * every piece of content and styling for the page lives in that layout.
 */
package com.garreza.follority.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garreza.follority.R;

////////////////////////////////////////////////////////////////////////////////////////////////////
// Class: TutorialPage2Fragment
////////////////////////////////////////////////////////////////////////////////////////////////////
//
// This fragment class represents the 2nd page of the tutorial.
//
////////////////////////////////////////////////////////////////////////////////////////////////////

public class TutorialPage2Fragment extends Fragment
{
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // attachToRoot is false because the host attaches the returned view; container is passed
      // only so the layout's own size parameters are resolved against it.
      return inflater.inflate(R.layout.tutorial_page_2_fragment, container, false);
   }
}
