/*
 * Supplies the info window body for Google Map markers. getInfoContents inflates a new view that
 * shows the marker's title as the user name and its snippet as the wokbits text. getInfoWindow
 * returns null, so the map draws its default window frame around those contents. The inflater is
 * taken from the fragment's activity when the adapter is built.
 */
package com.brabevex.quizking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.brabevex.quizking.R;
import com.brabevex.quizking.ui.fragment.NearByMapFragment;

public class WOKerMapMarkerAdapter implements GoogleMap.InfoWindowAdapter {
    private LayoutInflater layoutInflater;
    NearByMapFragment nearByMapFragment;

    public WOKerMapMarkerAdapter(NearByMapFragment fragment) {
        this.nearByMapFragment = fragment;
        // getActivity() is dereferenced here, so the adapter must be created while the fragment is
        // attached to an activity.
        layoutInflater = (LayoutInflater) nearByMapFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public View getInfoContents(final Marker marker) {

        View v = null;
        String userName = marker.getTitle();
        String wokbits=marker.getSnippet();
        // A fresh view is inflated on every call, and nothing is reused between markers.
        v = layoutInflater.inflate(R.layout.marker_woker_item, null);
        TextView tvUserName = (TextView) v.findViewById(R.id.tvWokerName);
        TextView tvWokbits = (TextView) v.findViewById(R.id.tvWokerWokbits);
        tvUserName.setText(userName);
        tvWokbits.setText(wokbits);
        return v;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

}
