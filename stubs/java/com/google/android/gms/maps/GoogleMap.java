// Stand-in for Google Maps' GoogleMap: keeps markers, camera and listeners, and draws the markers'
// icons (no map tiles) with the camera bounds stretched over the view. Tapping a marker clicks it;
// the info window is shown over the map and can be tapped or long-pressed.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Markers are kept in insertion order with their options, alongside the last camera update and the
 * listeners; the view made by createView draws the markers and sends each finished tap to onTap.
 * Drawing and hit tests place positions linearly inside the camera bounds, so before animateCamera
 * no marker is drawn or hit.
 */
public class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private final Map<Marker, MarkerOptions> markers = new LinkedHashMap<>();
    private CameraUpdate camera;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnInfoWindowCloseListener onInfoWindowCloseListener;
    private OnInfoWindowLongClickListener onInfoWindowLongClickListener;
    private Marker infoWindowMarker;
    private View infoWindow;
    FrameLayout view;

    GoogleMap() {
    }

    View createView(Context context) {
        view = new FrameLayout(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawMarkers(canvas);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    onTap((int) event.getX(), (int) event.getY());
                }
                return true;
            }
        };
        view.setWillNotDraw(false);
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        onInfoWindowCloseListener = listener;
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        onInfoWindowLongClickListener = listener;
    }

    // The stand-in has no zoom levels, camera limits or own-location dot.
    public void setMinZoomPreference(float minZoomPreference) {
    }

    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
    }

    /**
     * The flag is ignored and no location permission is needed, unlike the SDK, which throws
     * SecurityException without one.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.put(marker, options);
        invalidate();
        return marker;
    }

    public void clear() {
        hideInfoWindow();
        markers.clear();
        invalidate();
    }

    /**
     * The camera jumps to the update at once rather than animating.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update;
        invalidate();
    }

    /** For Marker.showInfoWindow. */
    public void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        if (view == null || !markers.containsKey(marker)) {
            return;
        }
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            // Without an adapter view only the title is shown, where the SDK's default window also
            // shows the snippet.
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            window = title;
        }
        window.setOnClickListener(v -> {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        window.setOnLongClickListener(v -> {
            if (onInfoWindowLongClickListener != null) {
                onInfoWindowLongClickListener.onInfoWindowLongClick(marker);
            }
            return true;
        });
        infoWindowMarker = marker;
        infoWindow = window;
        view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    private void hideInfoWindow() {
        if (infoWindowMarker == null) {
            return;
        }
        Marker marker = infoWindowMarker;
        infoWindowMarker = null;
        if (view != null) {
            view.removeView(infoWindow);
        }
        if (onInfoWindowCloseListener != null) {
            onInfoWindowCloseListener.onInfoWindowClose(marker);
        }
    }

    private void invalidate() {
        if (view != null) {
            view.invalidate();
        }
    }

    /** Where the marker's icon is drawn (its bottom centre on the position), or null before the camera is set. */
    private Rect iconBounds(MarkerOptions options) {
        if (camera == null || view == null) {
            return null;
        }
        LatLng sw = camera.bounds.southwest;
        LatLng ne = camera.bounds.northeast;
        LatLng p = options.getPosition();
        int pad = camera.padding;
        int w = view.getWidth();
        int h = view.getHeight();
        int x = ne.longitude == sw.longitude ? w / 2
                : pad + (int) ((p.longitude - sw.longitude) / (ne.longitude - sw.longitude) * (w - 2 * pad));
        int y = ne.latitude == sw.latitude ? h / 2
                : pad + (int) ((ne.latitude - p.latitude) / (ne.latitude - sw.latitude) * (h - 2 * pad));
        int size = (int) (32 * view.getResources().getDisplayMetrics().density);
        return new Rect(x - size / 2, y - size, x + size / 2, y);
    }

    private void drawMarkers(Canvas canvas) {
        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot.setColor(0xFFE53935);
        for (MarkerOptions options : markers.values()) {
            Rect r = iconBounds(options);
            if (r == null) {
                return;
            }
            Drawable icon = options.getIcon() == null ? null
                    : ContextCompat.getDrawable(view.getContext(), options.getIcon().getResourceId());
            if (icon != null) {
                icon.setBounds(r);
                icon.draw(canvas);
            } else {
                canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 4f, dot);
            }
        }
    }

    /** Clicks the top-most marker under the tap; unless the listener consumes it, its info window opens. */
    private void onTap(int x, int y) {
        ArrayList<Marker> list = new ArrayList<>(markers.keySet());
        for (int i = list.size() - 1; i >= 0; i--) {
            Marker marker = list.get(i);
            Rect r = iconBounds(markers.get(marker));
            if (r != null && r.contains(x, y)) {
                // An unconsumed click only opens the info window; the SDK also moves the camera
                // onto the marker.
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        hideInfoWindow();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
