/*
 * Supplies two pager pages, the stories screen at position 0 and the downloads list at position 1,
 * with their tab titles. getItem builds a new fragment on each call and keeps a reference to it.
 * getFragment returns the last fragment built for a page, or null if getItem has not yet run for
 * it.
 */
package app.download.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.download.DownloadFragment;
import app.download.InstaMainFragment;

public class DownloadPagerAdapter extends FragmentPagerAdapter {
  private DownloadFragment downloadsFragment;
  private InstaMainFragment storiesFragment;

  public DownloadPagerAdapter(FragmentManager fragmentManager) {
    super(fragmentManager);
  }

  @Override
  public int getCount() {
    return 2;
  }

  @Override
  public Fragment getItem(int position) {
    // A fresh instance is made on each call and replaces the stored reference read by getFragment.
    if (position == 0) {
      storiesFragment = InstaMainFragment.newInstance();
      return storiesFragment;
    } else if (position != 1) {
      return null;
    } else {
      downloadsFragment = DownloadFragment.newInstance();
      return downloadsFragment;
    }
  }

  @Override
  public CharSequence getPageTitle(int position) {
    if (position == 0) {
      return "InstaSaver";
    }
    if (position != 1) {
      return null;
    }
    return "Downloads";
  }

  public Fragment getFragment(int position) {
    switch (position) {
      case 0:
        return storiesFragment;
      case 1:
        return downloadsFragment;
      // Positions other than 0 and 1 fall back to the stories page instead of returning null.
      default:
        return storiesFragment;
    }
  }
}
