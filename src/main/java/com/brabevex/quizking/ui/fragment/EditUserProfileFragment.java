/*
 * Lets the signed-in user edit their first and last name, country/state/city, map and scoreboard
 * visibility, and avatar. The names come from UserManager when the view is built, and the country
 * list and stored location are loaded 50 ms later. Picking a country clears the state and city and
 * loads either the states (USA only) or the cities from the places API. The state dropdown then
 * loads that state's cities. Leaving by back runs onSaveClick, which sends only the fields that
 * differ from the stored user and writes the location to Realm on success. Avatar images go
 * through ImageUtil, which reports back through the UploadImageCallback methods.
 */
package com.brabevex.quizking.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.yalantis.ucrop.UCrop;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.model.Place;
import com.brabevex.connectionlayer.realm.Location;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.realm.UserRealmHelper;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.connectionlayer.util.Constants;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.listener.SimpleTextWatcher;
import com.brabevex.corelibrary.listener.UploadImageCallback;
import com.brabevex.corelibrary.util.ImageUtil;
import com.brabevex.corelibrary.widget.CircularImageView;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.MainActivitySubHeader;
import com.brabevex.quizking.controller.AppManager;
import com.brabevex.quizking.controller.AvatarManager;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;

import java.util.List;

import timber.log.Timber;

/**
 * Implements UploadImageCallback so ImageUtil can hand back the picked bitmap and uri and read or
 * write the capture uri kept here.
 */
public class EditUserProfileFragment extends BaseFragment implements View.OnClickListener, UploadImageCallback
{

    private EditText firstName, lastName;
    private AutoCompleteTextView countrySpinner;
    private AutoCompleteTextView citySpinner;
    private AutoCompleteTextView statesSpinner;

    private WOKAsyncTask task;

    private UserBase currentUser;
    private ScrollView      scrollView;
    /**
     * Uri of the image being captured or picked; set by ImageUtil or a gallery result, and kept in
     * the instance state so it survives the activity being recreated while another app is open.
     */
    private Uri             mediaOutputUri;
    private ToggleButton mapSwitch, scoreboardSwitch;
    private FrameLayout  avatarLayout;
    private View         avatarProgress;
    private CircularImageView avatarPic;
    /**
     * Working location edited by the three dropdowns and sent by onSaveClick; it stays null until
     * initCountries or the location fetch sets it, so every listener creates an empty one if
     * needed.
     */
    private Location            mlocation;

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        init(v);
        // Keeps the keyboard hidden when the screen opens; onDestroy switches the window back to
        // ADJUST_RESIZE.
        baseActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return v;
    }

    @Override
    public boolean onBackPressed()
    {
        // Saving is tied to leaving, so every back press sends pending changes; returning false
        // lets normal back navigation continue.
        onSaveClick();
        return false; // doesn't 'consume' the back press
    }

    private void init(final View v)
    {
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        firstName = (EditText) v.findViewById(R.id.edit_profile_first_name_ET);
        lastName = (EditText) v.findViewById(R.id.edit_profile_last_name_ET);
        countrySpinner = (AutoCompleteTextView) v.findViewById(R.id.edit_profile_country_spinner);
        citySpinner = (AutoCompleteTextView) v.findViewById(R.id.edit_profile_city_spinner);
        statesSpinner = (AutoCompleteTextView) v.findViewById(R.id.edit_profile_states_spinner);

        countrySpinner.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                    final int position, final long id)
            {
                if (mlocation == null)
                {
                    mlocation = new Location();
                }
                // The adapter holds Place objects, so the picked row gives both the id stored in
                // mlocation and the name shown in the field.
                final Place place = (Place) parent.getItemAtPosition(position);
                mlocation.setCountry(place.getId(), place.getName());
                countrySpinner.setText(place.getName());
                // Runs before the reset because it reads only the country id; the old state and
                // city belong to the previous country, so their ids, text and hints are cleared.
                onCountryChanged();
                mlocation.restState();
                mlocation.restCity();
                citySpinner.setText("");
                citySpinner.setHint(baseActivity.getString(R.string.select_city));
                statesSpinner.setText("");
                statesSpinner.setHint(baseActivity.getString(R.string.select_state));
            }
        });

        statesSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                    final int position, final long id)
            {
                if (mlocation == null)
                {
                    mlocation = new Location();
                }
                final Place place = (Place) parent.getItemAtPosition(position);
                mlocation.setState(place.getId(), place.getName(), place.getAbbreviation());
                statesSpinner.setText(place.getName());
                // Writes the confirmed country name back into the country field whenever a country
                // id is known.
                if (mlocation.getCountryId() != 0)
                {
                    countrySpinner.setText(mlocation.getCountryName());
                }
                citySpinner.setText("");
                citySpinner.setHint(baseActivity.getString(R.string.select_city));
                mlocation.restCity();
                // Cities of a state are requested by the state's abbreviation, not its numeric id.
                updateSpinner(R.id.edit_profile_city_spinner,
                        place.getAbbreviation());
            }
        });

        citySpinner.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                    final int position, final long id)
            {
                if (mlocation == null)
                {
                    mlocation = new Location();
                }
                final Place place = (Place) parent.getItemAtPosition(position);

                if (mlocation.getCountryId() != 0)
                {
                    countrySpinner.setText(mlocation.getCountryName());
                }

                if (mlocation.getStateId() != 0)
                {
                    statesSpinner.setText(mlocation.getStateName());
                }
                // The city is stored last; the country and state fields are refreshed from
                // mlocation first, and their ids are left unchanged.
                mlocation.setCity(place.getId(), place.getName());
                citySpinner.setText(place.getName());
            }
        });

        final Button saveBtn = (Button) v.findViewById(R.id.edit_profile_save_btn);
        saveBtn.setOnClickListener(this);

        final View takePic = v.findViewById(R.id.edit_profile_take_ypic);
        takePic.setOnClickListener(this);

        avatarProgress = v.findViewById(R.id.avatar_progress);
        avatarLayout = (FrameLayout) v.findViewById(R.id.avatar_layout);
        avatarPic = (CircularImageView) v.findViewById(R.id.avatarPic);

        // Read once to prefill the names; onSaveClick reads the user again so it compares against
        // the latest stored values.
        currentUser = UserManager.getUser();
        firstName.setText(currentUser.getFirstName());
        lastName.setText(currentUser.getLastName());
        // Runs initCountries from the view's message queue after onCreateView has returned, rather
        // than during inflation.
        v.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                initCountries();
            }
        }, 50);

        scoreboardSwitch = (ToggleButton) v.findViewById(R.id.switch_scoreboard);
        mapSwitch = (ToggleButton) v.findViewById(R.id.switch_map);

        AvatarManager.loadAvatar(baseActivity, avatarLayout, null, baseActivity.getResources().getDimensionPixelSize(R.dimen.header_main_avatar_width));
    }

    /**
     * Called from onStart; each preference defaults to true when never stored. On the first start
     * the listeners are attached after setChecked, so the initial values are not sent back to the
     * activity.
     */
    private void initSwitches()
    {
        final boolean showOnMap = UIUtil.getSharedBoolean(baseActivity, "show_on_map", true);
        mapSwitch.setChecked(showOnMap);
        final boolean showOnScoreboard = UIUtil.getSharedBoolean(baseActivity, "show_on_scoreboard", true);
        scoreboardSwitch.setChecked(showOnScoreboard);

        mapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
                baseActivity.showOnMap(isChecked, null);
            }
        });

        scoreboardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
                // hideOnScoreBoard takes a hide flag, so the checked state is inverted: checked
                // means shown.
                baseActivity.hideOnScoreBoard(!isChecked, null);
            }
        });

    }

    private void initCountries()
    {
        // Only a MainActivitySubHeader host has a loading indicator to show.
        if (baseActivity instanceof MainActivitySubHeader)
        {
            ((MainActivitySubHeader) baseActivity).showLoading(true);
        }
        // The country list comes from WOKUtils locally; only states and cities need the network.
        final List<Place> list = WOKUtils.getCountryPlaces(baseActivity);
        final ArrayAdapter<Place> adapter = new ArrayAdapter<Place>
                (baseActivity, R.layout.list_item_language_spinner, list);
        countrySpinner.setAdapter(adapter);
        // Selecting all on focus means typing replaces the current name instead of appending to
        // it.
        countrySpinner.setSelectAllOnFocus(true);
        statesSpinner.setSelectAllOnFocus(true);
        citySpinner.setSelectAllOnFocus(true);
        countrySpinner.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus)
            {
                if (hasFocus)
                {
                    countrySpinner.showDropDown();
                } else
                {
                    countrySpinner.dismissDropDown();
                }
            }
        });
        countrySpinner.addTextChangedListener(
                new SimpleTextWatcher()
                {
                    @Override
                    public void afterTextChanged(final Editable s)
                    {
                        // Typing "usa" in any case becomes "United States"; the clear and append
                        // fire this watcher again with other text, which reopens the dropdown. Any
                        // other text reopens the dropdown so the filtered list stays visible.
                        if (s.toString().toLowerCase().equals("usa"))
                        {
                            countrySpinner.getText().clear();
                            countrySpinner.append("United States");
                        } else
                        {
                            countrySpinner.showDropDown();
                        }
                    }
                });
        statesSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus)
            {
                if (hasFocus)
                {
                    statesSpinner.showDropDown();
                } else
                {
                    statesSpinner.dismissDropDown();
                }
            }
        });

        citySpinner.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus)
            {
                if (hasFocus)
                {
                    citySpinner.showDropDown();
                } else
                {
                    citySpinner.dismissDropDown();
                }
            }
        });
        // Click handlers also open the dropdowns, because the focus listeners fire only when focus
        // moves into a field, not on a tap in a field that already has it.
        countrySpinner.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                countrySpinner.showDropDown();
            }
        });
        statesSpinner.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                statesSpinner.showDropDown();
            }
        });
        citySpinner.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                citySpinner.showDropDown();
            }
        });

        mlocation = UserManager.getUser().getLocation();

        if (mlocation != null)
        {
            // copyFromRealm gives a detached copy, so the dropdowns can change it without a Realm
            // transaction.
            mlocation = UserRealmHelper.getInstance().getRealm().copyFromRealm(mlocation);
            displayLocation();

        } else
        {
            // With no stored location it is fetched asynchronously. On error, an empty Location is
            // used so saving and the listeners still have an object. The loading indicator is
            // hidden right after the request starts, not when it returns.
            UserManager.updateLocation(baseActivity, new SimpleTaskCallback<Location>()
            {
                @Override
                public void onSuccess(final Location location)
                {
                    mlocation = location;
                    displayLocation();
                }

                @Override
                public void onError(final String msg)
                {
                    mlocation = new Location();
                }
            });

        }
        if (baseActivity instanceof MainActivitySubHeader)
        {
            ((MainActivitySubHeader) baseActivity).showLoading(false);
        }
    }

    /**
     * Fills only the fields whose id is non-zero. A known country also goes through
     * onCountryChanged, so the state or city list is fetched for it.
     */
    private void displayLocation()
    {
        if (mlocation.getCountryId() != 0)
        {
            countrySpinner.setText(mlocation.getCountryName());
            onCountryChanged();
            countrySpinner.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // hide the dropdown opened by setting the text
                    countrySpinner.dismissDropDown();
                }
            });
        }

        if (mlocation.getStateId() != 0)
        {
            statesSpinner.setText(mlocation.getStateName());
        }

        if (mlocation.getCityId() != 0)
        {
            citySpinner.setText(mlocation.getCityName());
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        initSwitches();
    }

    @Override
    public void onClick(final View v)
    {
        switch (v.getId())
        {
            // The save button does not call onSaveClick; it starts the activity's back navigation
            // instead.
            case R.id.edit_profile_save_btn:
                baseActivity.onBackPressed();
                break;

            case R.id.edit_profile_take_ypic:
                ImageUtil.selectImage(this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A gallery pick supplies its image uri in the result intent, so that uri replaces
        // mediaOutputUri. A camera result keeps the uri set before the capture.
        if (requestCode == ImageUtil.PIC_GALLERY && data != null && data.getData() != null)
        {
            mediaOutputUri = data.getData();
        }
        // Camera, gallery and crop results all go to ImageUtil with this fragment as the callback;
        // other request codes are ignored.
        if (requestCode == ImageUtil.PIC_CAMERA || requestCode == ImageUtil.PIC_GALLERY || requestCode == UCrop.REQUEST_CROP)
        {
            ImageUtil.processUserImage(requestCode, resultCode, data, this);
        }
    }

    public void dispatchTakePicture()
    {
        ImageUtil.dispatchTakePictureIntent(this);
    }

    public void pickFromGallery()
    {
        ImageUtil.pickFromGallery(this);
    }

    /**
     * Builds a UserBase containing only changed fields. A stored name that is null always counts
     * as changed, so even an empty new name is sent. Each location id is sent only if the stored
     * one is missing, zero or different. For example, stored country 5 and selected 5 sends
     * nothing, while selected 7 sends 7.
     */
    private void onSaveClick()
    {
        final UserBase currentUser = UserManager.getUser();
        final String newFirstName = firstName.getText().toString();
        final String newLastName = lastName.getText().toString();
        // add changes to a new UserBase so that the request will contain only the updated fields
        final UserBase diffUser = new UserBase();
        if (currentUser.getFirstName() == null || !currentUser.getFirstName().equals(newFirstName))
        {
            diffUser.setFirstName(newFirstName);
        }
        if (currentUser.getLastName() == null ||  // if last name wasn't set
                !currentUser.getLastName().equals(newLastName))
        { // or it's changed
            diffUser.setLastName(newLastName);
        }
        final Location oldLocation = UserManager.getUser().getLocation();
        // An id is taken only when it is non-zero and its field still has text. Clearing a field
        // therefore keeps the old id instead of removing it. Leaving before the location has
        // loaded sends no location.
        if (mlocation != null && mlocation.getCountryId() != 0
                && countrySpinner.getText().toString().isEmpty() == false)
        {
            if (oldLocation == null || oldLocation.getCountryId() == 0
                    || oldLocation.getCountryId() != mlocation.getCountryId())
            {
                diffUser.setCountryId(mlocation.getCountryId());
            }
        }

        if (mlocation != null && mlocation.getStateId() != 0
                && statesSpinner.getText().toString().isEmpty() == false)
        {
            if (oldLocation == null || oldLocation.getStateId() == 0
                    || oldLocation.getStateId() != mlocation.getStateId())
            {
                diffUser.setStateId(mlocation.getStateId());
            }

        }
        if (mlocation != null && mlocation.getCityId() != 0
                && citySpinner.getText().toString().isEmpty() == false)
        {
            if (oldLocation == null || oldLocation.getCityId() == 0
                    || oldLocation.getCityId() != mlocation.getCityId())
            {
                diffUser.setCityId(mlocation.getCityId());
            }
        }
        // When offline no request is sent and Realm's location is not updated.
        if (WOKUtils.isOnline(baseActivity))
        {
            // call api to update fields
            UserManager.updateUser(baseActivity, diffUser, new SimpleTaskCallback<Void>()
            {

                @Override
                public void onSuccess(final Void object)
                {
                    // Location save in Realm
                    if (mlocation != null)
                    {
                        // On success the whole mlocation is written to Realm, even when the
                        // request carried no location ids.
                        UserRealmHelper.getInstance().updateLocation(mlocation);
                    }
                }

                @Override
                public void onError(final String msg)
                {
                    super.onError(msg);
                }
            });
        } else
        {
            UIUtil.showToast(baseActivity, R.string.connection_error);
        }
    }

    /**
     * The URL parameter is a String, so a country id such as 42 is sent as "42".
     */
    private void updateSpinner(final int id, final int parentId)
    {
        updateSpinner(id, String.valueOf(parentId));
    }

    /**
     * Both states and cities come from the PLACE_CITIES endpoint, with the parent (country id or
     * state abbreviation) as its URL parameter. The TypeToken lets Gson parse the body as a list
     * of Place. The id argument decides which dropdown receives the result.
     */
    private void updateSpinner(final int id, final String parentAbb)
    {

        if (WOKUtils.isOnline(baseActivity))
        {
            // call api to get the places of the given parent
            showPageLoading(true);
            final APIManager apiManager = APIManager.build(ApiURL.PLACE_CITIES);
            URLUtil.setUrlParam(apiManager, parentAbb);
            apiManager.setGsonType(new TypeToken<BaseHttpResponse<List<Place>, Void>>()
            {
            }.getType());

            if (WOKUtils.isOnline(baseActivity))
            {
                showPageLoading(true);
                task = baseActivity.executeAPI(apiManager,
                        new SimpleRequestResult<List<Place>, Void>()
                        {

                            @Override
                            public void onResult(final BaseHttpResponse<List<Place>, Void> result)
                            {
                                // The response can arrive after the fragment is detached, or come
                                // back empty; the indicator is hidden and nothing else is changed.
                                if (!isAdded() || result == null || result.getData() == null
                                )
                                {
                                    showPageLoading(false);
                                    return;
                                }
                                // A head status of -1 is treated as a failed request and only
                                // shows the connection-error toast.
                                if (result.getHead().getStatus() != -1)
                                {
                                    final ArrayAdapter<Place> arrayAdapter = new ArrayAdapter<Place>
                                            (baseActivity, R.layout.list_item_language_spinner, result.getData());
                                    switch (id)
                                    {
                                        case R.id.edit_profile_country_spinner:
                                            break;
                                        case R.id.edit_profile_states_spinner:
                                            statesSpinner.setAdapter(arrayAdapter);
                                            break;
                                        case R.id.edit_profile_city_spinner:
                                            citySpinner.setAdapter(arrayAdapter);
                                            break;
                                    }
                                } else
                                {
                                    UIUtil.showToast(baseActivity, R.string.connection_error);
                                }
                                showPageLoading(false);
                            }

                            @Override
                            public void onError(final String msg)
                            {
                                showPageLoading(false);
                            }
                        }
                );
            } else
            {
                baseActivity.onConnectionTimeOut();
            }

        } else
        {
            UIUtil.showToast(baseActivity, R.string.connection_error);
        }
    }

    @Override
    public void onFinished(final Bitmap bitmap)
    {
        // Use bitmap
        if (avatarPic != null)
        {
            // View.post runs the update on the UI thread, whichever thread delivers the bitmap.
            avatarPic.post(new Runnable()
            {

                @Override
                public void run()
                {
                    avatarPic.setImageBitmap(bitmap);
                }
            });
        }
    }

    @Override
    public void onFinished(final Uri uri)
    {
        // The progress overlay stays visible while the upload service runs; hideAvatarProgress is
        // how it is cleared.
        setAvatarProgressVisibility(View.VISIBLE);
        AppManager.startUploadAvatarService(baseActivity, uri);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * A country id of 0 means none is chosen, so nothing is loaded. Only Constants.USA_COUNTRY has
     * states. Any other country hides the state field and loads cities by country id, while the
     * USA path shows the states and leaves the city field's visibility unchanged.
     */
    private void onCountryChanged()
    {
        final int country = mlocation.getCountryId();
        if (country == 0)
        {
            return;
        }
        if (country != Constants.USA_COUNTRY)
        {
            // no states for this country, hide the states and show only the cities
            statesSpinner.setVisibility(View.GONE);
            citySpinner.setVisibility(View.VISIBLE);
            updateSpinner(R.id.edit_profile_city_spinner, country);
        } else
        {
            statesSpinner.setVisibility(View.VISIBLE);
            updateSpinner(R.id.edit_profile_states_spinner, country);  // show the states from the api
        }
    }


    @Override
    public void onDestroy()
    {
        baseActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onDestroy();
    }

    @Override
    public void onSoftKeyOpened()
    {
        Timber.d("Opend");
        // Scrolls to the bottom once the keyboard is up, posted so it runs after the layout has
        // adjusted.
        scrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });

    }

    @Override
    public void onSoftKeyClosed()
    {
        Timber.d("Closed");
    }

    @Override
    public void setMediaOutputUri(Uri uri)
    {
        mediaOutputUri = uri;
    }

    @Override
    public Uri getMediaOutputUri()
    {
        return mediaOutputUri;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        // Keeps the capture uri so a camera result that arrives after recreation still finds its
        // target.
        outState.putParcelable("mediaOutputUri", mediaOutputUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("mediaOutputUri"))
        {
            mediaOutputUri = (Uri) savedInstanceState.getParcelable("mediaOutputUri");
        }
    }

    /**
     * Reloads the avatar with the same size as init; public so the avatar can be refreshed from
     * outside after an upload.
     */
    public void updateAvatar()
    {
        AvatarManager.loadAvatar(baseActivity, avatarLayout, null, baseActivity.getResources().getDimensionPixelSize(R.dimen.header_main_avatar_width));
    }

    public void hideAvatarProgress()
    {
        setAvatarProgressVisibility(View.GONE);
    }

    private void setAvatarProgressVisibility(int visibility)
    {
        avatarProgress.setVisibility(visibility);
    }
}
