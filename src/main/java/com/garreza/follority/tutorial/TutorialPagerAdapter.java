/*
 * Feeds a pager with tutorial pages taken from a fragment list supplied by the caller, so the list
 * order is the page order and the list size is the page count.
 */
package com.garreza.follority.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;

import java.util.List;

////////////////////////////////////////////////////////////////////////////////////////////////////
// Class: TutorialPagerAdapter
////////////////////////////////////////////////////////////////////////////////////////////////////
//
// This adapter class serves a fixed list of tutorial page fragments.
//
////////////////////////////////////////////////////////////////////////////////////////////////////

public class TutorialPagerAdapter extends FragmentPagerAdapter
{
   private final List<Fragment> fragments;

   public TutorialPagerAdapter(FragmentManager fragment_manager, List<Fragment> fragments)
   {
      super(fragment_manager);
      // The list is stored as given, so later changes the caller makes to it show up in getItem
      // and getCount.
      this.fragments = fragments;
   }

   @Override
   public Fragment getItem(int position)
   {
      // List.get throws IndexOutOfBoundsException for any position outside 0 to size - 1.
      return fragments.get(position);
   }

   @Override
   public int getCount()
   {
      return fragments.size();
   }
}
