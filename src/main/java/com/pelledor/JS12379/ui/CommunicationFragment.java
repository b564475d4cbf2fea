/*
 * An empty support-library Fragment that adds nothing to its base class.
 */
package com.pelledor.JS12379.ui;

import android.support.v4.app.Fragment;

public class CommunicationFragment extends Fragment {
}
