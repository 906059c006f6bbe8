/*
 * A stateless three-button page. Two buttons open the key search and application record screens.
 * The third posts a refresh event on the default EventBus and leaves any reload to whichever
 * subscriber handles it.
 */
package com.brimetix.littlesnail.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.openui.ZgUIEventConstants;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.uimine.ApplyKeyRecordActivity;
import com.brimetix.littlesnail.uimine.ApplyKeySearchActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * The page of an account with no room: apply for a key (search the community), see the
 * applications, or ask the host to refresh the home data (event 10002) once one is approved.
 */
public class ApplyKeyFragment extends Fragment {

    /**
     * No arguments are needed; the page reads nothing from a Bundle.
     */
    public static ApplyKeyFragment newInstance() {
        return new ApplyKeyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the FragmentManager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_apply_key, container, false);
        view.findViewById(R.id.btn_apply_key).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is the Intent context, so these clicks work only while the
                // fragment is attached.
                startActivity(new Intent(getActivity(), ApplyKeySearchActivity.class));
            }
        });
        view.findViewById(R.id.text_apply_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ApplyKeyRecordActivity.class));
            }
        });
        view.findViewById(R.id.text_apply_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain post reaches only the subscribers registered at that moment, so a host
                // that has not registered yet misses the refresh.
                EventBus.getDefault().post(new EventBusBean<>(0, ZgUIEventConstants.EVENT_REFRESH_MAIN_DATA, ""));
            }
        });
        return view;
    }
}
