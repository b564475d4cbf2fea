package com.ralnodor.multimediapicker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.ralnodor.multimediapicker.utils.PickerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the picker's fragments, one on top of the other. Started by PickerConfig.start with the
 * "Config" extra: mode 0 and 1 open the recent-images sheet, mode 2 the video grid. The window is
 * translucent, so the sheet shows over the caller. Results of activities started by the fragments
 * reach them through FragmentActivity.onActivityResult.
 */
public class PickerActivity extends AppCompatActivity {

    public FragmentTabAdapter fragmentTabAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity);
        fragmentTabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), R.id.picker_container);
        if (savedInstanceState == null) {
            PickerConfig config = (PickerConfig) getIntent().getSerializableExtra("Config");
            if (config != null && config.mode == 2) {
                fragmentTabAdapter.addFragment(new VideoGridFragment(), null);
            } else {
                fragmentTabAdapter.addFragment(new LatelyImageFragment(), null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps down the fragment stack; on the first fragment it closes the picker.
        if (fragmentTabAdapter.size() > 1) {
            fragmentTabAdapter.removeFragment();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Multiplier for the picker's design units (dp): the screen density.
     */
    public float getScale() {
        return getResources().getDisplayMetrics().density;
    }

    /**
     * Screen width in pixels.
     */
    public int getPhoneW() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Stack of fragments in one container: the top one is shown, the ones below are hidden.
     */
    public static class FragmentTabAdapter {
        private FragmentManager fragmentManager;
        private int containerId;
        private List<Fragment> fragments = new ArrayList<>();

        FragmentTabAdapter(FragmentManager fragmentManager, int containerId) {
            this.fragmentManager = fragmentManager;
            this.containerId = containerId;
            // After the activity is recreated the manager restores the fragments in the order
            // they were added.
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment.getId() == containerId) {
                    fragments.add(fragment);
                }
            }
        }

        /**
         * Shows the fragment on top of the current one; args, when given, become its arguments.
         */
        public void addFragment(Fragment fragment, Bundle args) {
            if (args != null) {
                fragment.setArguments(args);
            }
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (!fragments.isEmpty()) {
                ft.hide(fragments.get(fragments.size() - 1));
            }
            ft.add(containerId, fragment);
            ft.commitAllowingStateLoss();
            fragments.add(fragment);
        }

        /**
         * Removes the top fragment and shows the one below, which is resumed again so it can
         * refresh from the picker's shared state.
         */
        public void removeFragment() {
            if (fragments.size() < 2) {
                return;
            }
            Fragment top = fragments.remove(fragments.size() - 1);
            Fragment below = fragments.get(fragments.size() - 1);
            fragmentManager.beginTransaction().remove(top).show(below).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            below.onResume();
        }

        public int size() {
            return fragments.size();
        }
    }
}
