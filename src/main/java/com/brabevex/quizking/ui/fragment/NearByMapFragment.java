/*
 * Shows nearby users as markers on a Google map and lets a radio group redraw them by category.
 * onActivityCreated adds a child SupportMapFragment, whose onMapReady sets up the map and connects
 * a GoogleApiClient. onConnected and onResume then call updateMap, which asks for consent or
 * checks location settings, and enableMyLocation starts fused location updates. Each changed
 * location fetches every page of the nearby list, then draws the markers. The nearbyWokers list,
 * nextPageUrl, task and the marker-to-user-id map are shared by the loading, drawing and filtering
 * paths, and isPaused stops reloads while the fragment is paused.
 */
package com.brabevex.quizking.ui.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.model.More;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.quizking.R;
import com.brabevex.quizking.adapter.WOKerMapMarkerAdapter;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.dialogs.QKDialogs;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.MapWOKer;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment registers itself as the map's marker and info-window listener, as the radio group
 * listener and as the API client and fused location callback, so all of these events arrive on
 * this one instance.
 */
public class NearByMapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener,
		GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback,
		GoogleMap.OnInfoWindowLongClickListener, GoogleMap.OnInfoWindowCloseListener,
		RadioGroup.OnCheckedChangeListener, ActivityCompat.OnRequestPermissionsResultCallback,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		LocationListener {

	/**
	 * Entries whose getWoker() equals this value go to the YOUR_WOKERS filter and all others to
	 * OTHER_WOKERS; the entry for the current user is given this value too.
	 */
	private static final int IS_WOKER = 1;
	private final String TAG = "NearBy Map !";

	private SupportMapFragment mMapFragment;
	private GoogleApiClient googleApiClient;
	private Location userCurrentLocation;
	private RadioGroup rgFilterWokers;
	private GoogleMap googleMap;
	/**
	 * Set in onPause and cleared in onResume; while true, onLocationChanged does not reload.
	 */
	private boolean isPaused;
	private LocationRequest locationRequest;
	/**
	 * Null means the next request is the first page, which shows the loading indicator and
	 * replaces nearbyWokers instead of appending to it.
	 */
	private String nextPageUrl;
	/**
	 * Request in flight, kept so onStopTask can cancel it.
	 */
	private WOKAsyncTask task;
	/**
	 * Marker entry for the current user, built from the last location; addNearbyWokersMarkers
	 * appends it to the list it draws.
	 */
	private MapWOKer userInfo;
	private List<MapWOKer> nearbyWokers;
	private boolean showOnMap;
	private WOKerMapMarkerAdapter wokerMapMarkerAdapter;
	/**
	 * Filled as markers are drawn and read by openProfileDetailsWindow to find the user id behind
	 * a tapped info window.
	 */
	private HashMap<Marker, Long> markers = new HashMap<Marker, Long>();
	/**
	 * Used both for the permission request and to match the result in onActivityResult.
	 */
	private final int REQUEST_ACCESS_FINE_LOCATION_PERMISSION = 4112;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_nearby_maps, container,
				false);
		rgFilterWokers = (RadioGroup) root.findViewById(R.id.rgFilterWokers);
		rgFilterWokers.setOnCheckedChangeListener(this);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs once the activity exists, so the R.id.map container from onCreateView is in place
		// for the child transaction.
		createMapView();
	}

	private void createMapView() {
		FragmentManager fm = getChildFragmentManager();
		GoogleMapOptions options = new GoogleMapOptions();
		options.useViewLifecycleInFragment(true);
		mMapFragment = SupportMapFragment.newInstance(options);
		fm.beginTransaction().replace(R.id.map, mMapFragment).commit();
		// The callback goes to onMapReady, which starts the rest of the location chain.
		mMapFragment.getMapAsync(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (isActivityDestroyed())
			return;
		/** Reload only when the location has actually changed */
		if (!isPaused
				&& (userCurrentLocation == null
				|| userCurrentLocation.getLatitude() != location.getLatitude() || userCurrentLocation
				.getLongitude() != location.getLongitude())) {
			// Coordinates are compared exactly, so any change reloads; for example, a latitude of
			// 10.0 followed by 10.00001 counts as a change.
			userCurrentLocation = location;
			initUserInfo();
			// Cancels any load still running and resets paging to null, so the new load starts at
			// the first page for the new position.
			onStopTask();
			loadNearbyWOKers();
		} else {
			// Hides the indicator that createLocationRequest showed, because no load starts for a
			// repeated location.
			showPageLoading(false);
		}
	}

	/**
	 * Aborts an unfinished request and empties the current list in place, without replacing the
	 * list object.
	 */
	private void onStopTask() {
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancelRequest();
		}
		nextPageUrl = null;
		if (nearbyWokers != null) {
			nearbyWokers.clear();
		}
	}

	private void loadNearbyWOKers() {
		if (WOKUtils.isOnline(baseActivity)) {
			// Only the first page shows the indicator, so the recursive calls for later pages
			// don't show it again.
			if (nextPageUrl == null) {
				showPageLoading(true);
			}
			APIManager apiManager = APIManager.build(ApiURL.USER_NEARBY,
					APIVersion.API_2_7);
			apiManager.setGsonType(new TypeToken<BaseHttpResponse<List<MapWOKer>, More>>() {
			}.getType());
			// Sends the current latitude and longitude as the "me" parameter, so
			// userCurrentLocation must be set before this call.
			URLUtil.setUrlParam(apiManager, "me", userCurrentLocation.getLatitude(),
					userCurrentLocation.getLongitude());
			apiManager.setNextPageUrl(nextPageUrl);
			task = baseActivity.executeAPI(apiManager,
					new SimpleRequestResult<List<MapWOKer>, More>() {
						@Override
						public void onResult(BaseHttpResponse<List<MapWOKer>, More> response) {
							// An empty first page after onStopTask leaves nearbyWokers empty but
							// not null, so the draw still shows the user's own marker; a null list
							// draws nothing.
							if (response == null || response.getData() == null
									|| response.getData().isEmpty()) {
								showPageLoading(false);
								addNearbyWokersMarkers(NearbyWokersFilter.DEFAULT,
										nearbyWokers);
							} else {
								if (nextPageUrl == null) {
									// Later pages append to the list object taken from the first
									// page.
									nearbyWokers = response.getData();
								} else {
									nearbyWokers.addAll(response.getData());
								}
								String next = response.getMore() != null
										&& response.getMore().getPage() != null
										? response.getMore().getPage().getNext() : null;
								// Each non-empty page immediately requests the next one. Loading
								// stops at the first null or empty page, or at a page without a
								// next link, and only then are markers drawn, so nothing appears
								// until every page has arrived.
								if (next == null) {
									showPageLoading(false);
									addNearbyWokersMarkers(NearbyWokersFilter.DEFAULT, nearbyWokers);
								} else {
									nextPageUrl = next;
									loadNearbyWOKers();
								}
							}
						}

						@Override
						public void onError(String message) {
							// On failure only the indicator is hidden, and the map keeps whatever
							// was drawn before.
							showPageLoading(false);
						}
					});
		} else {
			UIUtil.showToast(baseActivity, R.string.connection_error);
		}

	}


	/**
	 * Builds the current user's own entry from the stored user and the current location; any
	 * exception is swallowed.
	 */
	private void initUserInfo() {
		if (userCurrentLocation == null)
			return;
		try {
			UserBase user = UserManager.getUser();
			userInfo = new MapWOKer();
			userInfo.setOnline(true);
			// Marked with IS_WOKER, so once the entry is inside nearbyWokers it passes the
			// YOUR_WOKERS filter.
			userInfo.setWoker(IS_WOKER);
			userInfo.setWokbits(user.getWokbits());
			userInfo.setUserName(user.getName());
			userInfo.setUserId(user.getId());
			userInfo.setLat(userCurrentLocation.getLatitude());
			userInfo.setLng(userCurrentLocation.getLongitude());
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces every marker on the map with one per entry, using an icon chosen by the filter,
	 * then fits the camera to them. The list passed in gets the user's entry added to it, and for
	 * the DEFAULT calls that list is nearbyWokers itself.
	 */
	@SuppressWarnings("incomplete-switch")
	protected void addNearbyWokersMarkers(NearbyWokersFilter filter,
										  List<MapWOKer> wokers) {
		try {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			// A null list returns before the map is cleared, so the earlier markers stay visible.
			if (wokers == null)
				return;

			googleMap.clear();
			// The contains check stops the entry being added a second time when the same list is
			// drawn again.
			if (userInfo != null && !wokers.contains(userInfo))
				wokers.add(userInfo);
			for (int i = 0; i < wokers.size(); i++) {
				MapWOKer wokerInfo = wokers.get(i);
				LatLng latLng = new LatLng(wokerInfo.getLat(),
						wokerInfo.getLng());
				MarkerOptions options = new MarkerOptions();
				options.title(wokerInfo.getUserName());
				options.position(latLng);
				options.snippet(String.valueOf(wokerInfo.getWokbits()));
				switch (filter) {
					case YOUR_WOKERS:
						options.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.added_woker_icon));
						break;
					case OTHER_WOKERS:
					case DEFAULT:
						options.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.nearby_woker_location_icon));
						break;
					case ONLINE:
						options.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.online_woker_icon));
						break;
				}
				Marker marker = googleMap.addMarker(options);
				// Records the user id for this marker so a tap on its info window can open the
				// profile.
				markers.put(marker, wokerInfo.getUserId());
				builder.include(latLng);
			}
			// Animates only when there is at least one point, and pads the bounds by 100 pixels
			// from the map edges.
			if (wokers.size() > 0) {
				googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
						builder.build(), 100));
			}
			// Keeps the camera target inside the markers' bounds. With an empty list the Maps API
			// throws here, the catch swallows it, and the earlier restriction stays in place.
			googleMap.setLatLngBoundsForCameraTarget(builder.build());
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		marker.showInfoWindow();
		// Returning true consumes the tap, so the map's default handling does not run and the info
		// window is opened explicitly above.
		return true;
	}

	private void openProfileDetailsWindow(Marker marker) {
		// A marker missing from the map would unbox null and throw, and onInfoWindowClick swallows
		// that.
		long userId = markers.get(marker);
		UserManager.showUserProfile(baseActivity, APIManager.build(
				ApiURL.USER_PROFILE, APIVersion.API_2_7), userId, false);
	}

	@Override
	public void onInfoWindowClose(Marker marker) {
	}

	@Override
	public void onInfoWindowLongClick(Marker marker) {
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		if (marker != null) {
			try {
				openProfileDetailsWindow(marker);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Does nothing until a list has loaded; no radio id leads to DEFAULT, so filtered views
		// use the category icons.
		if (nearbyWokers != null) {
			switch (checkedId) {
				case R.id.rbYourWokers:
					filterNearbyWokers(NearbyWokersFilter.YOUR_WOKERS);
					break;
				case R.id.rbOtherWokers:
					filterNearbyWokers(NearbyWokersFilter.OTHER_WOKERS);
					break;
				case R.id.rbOnline:
					filterNearbyWokers(NearbyWokersFilter.ONLINE);
					break;
			}
		}
	}

	@SuppressWarnings("incomplete-switch")
	private void filterNearbyWokers(NearbyWokersFilter filter) {
		try {
			googleMap.clear();
			switch (filter) {
				case YOUR_WOKERS:
					filterNearbyWokersYourWokers();
					break;
				case OTHER_WOKERS:
					filterNearbyWokersOtherWokers();
					break;
				case ONLINE:
					filterNearbyWokersOnline();
					break;
			}
		} catch (Exception e) {
		}
	}

	private void filterNearbyWokersYourWokers() {
		ArrayList<MapWOKer> wokers = new ArrayList<MapWOKer>();
		for (int i = 0; i < nearbyWokers.size(); i++) {
			MapWOKer wokerInfo = nearbyWokers.get(i);
			// Each filter builds a new list, so the user's entry that addNearbyWokersMarkers adds
			// goes into that copy and not into nearbyWokers.
			if (wokerInfo.getWoker() == IS_WOKER) {
				wokers.add(wokerInfo);
			}
		}
		addNearbyWokersMarkers(NearbyWokersFilter.YOUR_WOKERS, wokers);
	}

	private void filterNearbyWokersOtherWokers() {
		ArrayList<MapWOKer> wokers = new ArrayList<MapWOKer>();
		for (int i = 0; i < nearbyWokers.size(); i++) {
			MapWOKer wokerInfo = nearbyWokers.get(i);
			if (wokerInfo.getWoker() != IS_WOKER) {
				wokers.add(wokerInfo);
			}
		}
		addNearbyWokersMarkers(NearbyWokersFilter.OTHER_WOKERS, wokers);
	}

	private void filterNearbyWokersOnline() {
		ArrayList<MapWOKer> wokers = new ArrayList<MapWOKer>();
		for (int i = 0; i < nearbyWokers.size(); i++) {
			MapWOKer wokerInfo = nearbyWokers.get(i);
			if (wokerInfo.isOnline()) {
				wokers.add(wokerInfo);
			}
		}
		addNearbyWokersMarkers(NearbyWokersFilter.ONLINE, wokers);
	}

	@Override
	public void onDestroy() {
		// Looks up the map through the activity's fragment manager and removes it only while it is
		// resumed.
		SupportMapFragment f = (SupportMapFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.map);
		if (f != null && f.isResumed())
			getFragmentManager().beginTransaction().remove(f).commit();
		// Cancels any pending request and clears the list before the fragment goes away.
		onStopTask();
		super.onDestroy();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		this.googleMap.getUiSettings().setZoomControlsEnabled(false);
		wokerMapMarkerAdapter = new WOKerMapMarkerAdapter(this);
		this.googleMap.setInfoWindowAdapter(wokerMapMarkerAdapter);
		this.googleMap.setOnMarkerClickListener(this);
		this.googleMap.setOnInfoWindowClickListener(this);
		this.googleMap.setOnInfoWindowCloseListener(this);
		this.googleMap.setOnInfoWindowLongClickListener(this);
		// Keeps the view at zoom level 10 or closer.
		this.googleMap.setMinZoomPreference(10);
		// The client is built only after the map exists, so googleMap is already set when location
		// callbacks reach it.
		buildGoogleApiClient();
		googleApiClient.connect();
	}

	protected synchronized void buildGoogleApiClient() {
		googleApiClient = new GoogleApiClient.Builder(baseActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
	}

	private void enableMyLocation() {
		// Without permission it asks for it and stops, and the flow continues from
		// onRequestPermissionsResult once permission is granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			baseActivity.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.quizking_needs_your_location), REQUEST_ACCESS_FINE_LOCATION_PERMISSION, null);
		} else {
			if (googleApiClient != null) {
				// Updates start only after createLocationRequest has run; before that this branch
				// does nothing.
				if (locationRequest != null) {
					LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
					googleMap.setMyLocationEnabled(true);
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_ACCESS_FINE_LOCATION_PERMISSION:
				// A denial or an empty result does nothing, so no updates start.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					enableMyLocation();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_ACCESS_FINE_LOCATION_PERMISSION:
				// The same request code is handled here, and it also retries enableMyLocation.
				enableMyLocation();
				break;
		}
	}

	@Override
	public void onPause() {
		// Set before updates are removed, so a late callback during pausing does not start a
		// reload.
		isPaused = true;
		// Updates are only requested once the client has connected; removing them before throws.
		if (googleApiClient != null && googleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					googleApiClient, this);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
		if (googleApiClient != null) {
			// The client exists only after onMapReady, so updateMap runs from here only on resumes
			// after the map is ready; each such resume repeats the consent or settings check.
			updateMap();
		}
	}

	private void updateMap() {
		// Reads the stored consent flag; if it is false, the user is asked before any location
		// request is made.
		showOnMap = UIUtil.getSharedBoolean(baseActivity, "show_on_map");
		if (!showOnMap) {
			QKDialogs.showAlertDialog(baseActivity, R.string.show_on_map,
					R.string.show_on_map_msg, R.string.cancel_btn,
					R.string.ok_btn, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// On confirmation the activity changes the setting, and its callback
							// then creates the location request.
							baseActivity
									.showOnMap(true,
											new BaseActivity.OnHideChangeListener() {
												@Override
												public void onMapChanged() {
													showOnMap = true;
													createLocationRequest();
												}

												@Override
												public void onScoreBoardChanged() {
												}
											});
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining removes the markers and empties the list, which also makes
							// the filter radio buttons redraw an empty set.
							if (googleMap != null) {
								googleMap.clear();
							}
							if (nearbyWokers != null) {
								nearbyWokers.clear();
							}
							showOnMap = false;
						}
					});
		} else {
			createLocationRequest();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Runs the same consent and settings path as onResume once the client connects.
		updateMap();
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Hides the indicator so it does not stay visible when the client cannot connect.
		showPageLoading(false);
	}

	protected void createLocationRequest() {
		// The indicator stays visible until a location arrives, a load ends, or the connection
		// fails.
		showPageLoading(true);
		locationRequest = LocationRequest.create();
		/* set location request properties */
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(30 * 1000); // = 30 seconds
		locationRequest.setFastestInterval(5 * 1000); // = 5 seconds
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(locationRequest);
		// Asks the settings dialog to always show when a resolution is needed.
		builder.setAlwaysShow(true);
		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
				.checkLocationSettings(googleApiClient, builder.build());
		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(@NonNull LocationSettingsResult result) {
				final Status status = result.getStatus();
				result.getLocationSettingsStates();
				switch (status.getStatusCode()) {
					case LocationSettingsStatusCodes.SUCCESS:
						// All location settings are satisfied.
						// You can initialize location requests here.
						enableMyLocation();
						break;
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						// Location settings are not satisfied.
						// But could be fixed by showing the user a dialog.
						try {
							// Ask the user to turn on location services.
							status.startResolutionForResult(getActivity(), 1000);
						} catch (IntentSender.SendIntentException e) {
							// Ignore the error.
						}
						break;
				}
			}
		});
	}
}
