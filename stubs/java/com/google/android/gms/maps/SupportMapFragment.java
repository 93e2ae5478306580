// Stand-in for Google Maps: a fragment showing a GoogleMap. Its view is a FrameLayout holding the
// map's own drawing layer, so views the app adds to it stay above the markers.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap();
        }
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.addView(map.attach(inflater.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (OnMapReadyCallback callback : pending) {
            deliver(callback);
        }
        pending.clear();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.detach();
    }

    /** The callback gets the map on the main looper once this fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // No main-thread check here, unlike Google Maps, where getMapAsync must be called on the
        // main thread.
        if (getView() != null) {
            deliver(callback);
        } else {
            pending.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }
}
