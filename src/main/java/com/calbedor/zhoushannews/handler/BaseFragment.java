/*
 * Fragment base class that adds an alert helper, which shows text through Util.alert using the
 * hosting activity.
 */
package com.calbedor.zhoushannews.handler;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calbedor.zhoushannews.utils.Util;

public class BaseFragment extends Fragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void alert(String text){

        // getActivity() returns null while the fragment is detached, so call this only when it is
        // attached.
        Util.alert(this.getActivity(), text);

    }
}
