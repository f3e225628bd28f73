/*
 * Serves one WeatherHomeFragment per saved address to a pager, and adds wrap-around pages when
 * there is more than one address. With three addresses the pages run from 0 to 4: page 0 copies
 * the last address and page 4 copies the first. getItem creates fragments lazily and caches them
 * by page position in a SparseArray. The refresh and set methods read that cache to reach
 * fragments that already exist. The same position-to-address rule appears in getAddressIndex and
 * again inline in the methods that follow.
 */
package com.calrevia.accurate.weather.forecast.radar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.calrevia.accurate.weather.forecast.radar.fragments.WeatherHomeFragment;
import com.calrevia.accurate.weather.forecast.radar.models.Location.Address;

import java.util.ArrayList;

public class ForecastPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Keyed by page position, not by address index; a null entry means that page's fragment has
     * not been created yet.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();
    private ArrayList<Address> addresses = new ArrayList<>();
    private boolean useFirstPage = true;

    public ForecastPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.addresses = addresses;
        // A null list becomes an empty one, so getCount returns 0 and the size checks below still
        // work.
        if (this.addresses == null) {
            this.addresses = new ArrayList<>();
        }
        initFragments();
    }

    private void initFragments() {
        fragments.clear();
        int size = addresses.size();
        // This count must match getCount so that every page position has a slot.
        int numPages = (size > 1) ? size + 2 : size;
        for (int i = 0; i < numPages; i++) {
            fragments.put(i, null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        int addressPos = getAddressIndex(position);
        if (fragments.get(position) == null) {
            // The second argument is true for every page except position 1, which is the first
            // real address page.
            fragments.put(position, WeatherHomeFragment.newInstance(addresses.get(addressPos), position != 1));
        }
        return fragments.get(position);
    }

    // With more than one address, pages 0 and size + 1 are wrap-around copies of the last and the
    // first address; a single address has page 0 alone.
    public int getAddressIndex(int position) {
        int addressPos;
        int size = addresses.size();
        if (position == 0) {
            addressPos = size - 1;
        } else if (position == size + 1) {
            addressPos = 0;
        } else {
            addressPos = position - 1;
        }
        return addressPos;
    }

    @Override
    public int getCount() {
        int size = addresses.size();
        return (size > 1) ? size + 2 : size;
    }

    public void refreshFragment(int position) {
        int size = addresses.size();
        boolean isRealPage = true;
        // Copy pages are skipped: page 0 when there are two or more addresses, and page size + 1.
        // With a single address, page 0 is the only page and counts as real.
        if ((position == 0 && size > 1) || position == size + 1) {
            isRealPage = false;
        }
        if (fragments.get(position) != null && isRealPage) {
            (((WeatherHomeFragment) fragments.get(position))).updateAdLayout();
        }
    }

    public void refreshFragmentAddress(int position) {
        boolean isRealPage = true;
        int addressPos;
        int size = addresses.size();
        if (position == 0) {
            addressPos = size - 1;
            // Page 0 is real only when it is the single page; with two or more addresses it is the
            // copy of the last one.
            isRealPage = size == 1;
        } else if (position == size + 1) {
            addressPos = 0;
            isRealPage = false;
        } else {
            addressPos = position - 1;
        }
        if (fragments.get(position) != null && isRealPage) {
            WeatherHomeFragment weatherHomeFragment = ((WeatherHomeFragment) fragments.get(position));
            // Reads the address now stored at that index, so the fragment picks up any change made
            // to the list since the fragment was created.
            weatherHomeFragment.setAddressAndLoad(addresses.get(addressPos), addresses.get(addressPos).isCurrentAddress);
            weatherHomeFragment.updateAdLayout();
        }
    }

    public void setFragmentAddress(int position) {
        int addressPos;
        int size = addresses.size();
        if (position == 0) {
            addressPos = size - 1;
        } else if (position == size + 1) {
            addressPos = 0;
        } else {
            addressPos = position - 1;
        }
        // Unlike refreshFragmentAddress, this also reloads the copy pages, and no ad layout update
        // follows.
        if (fragments.get(position) != null) {
            ((WeatherHomeFragment) fragments.get(position)).setAddressAndLoad(addresses.get(addressPos), addresses.get(addressPos).isCurrentAddress);
        }

    }

    public int getAddressCount() {
        // The constructor never leaves addresses null, so this returns its size.
        return (addresses == null) ? 0 : addresses.size();
    }
}
