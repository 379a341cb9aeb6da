/*
 * Shows the country list on top of XRadioListFragment. loadListModel fetches the countries,
 * createAdapter binds them to a CountriesAdapter, and a tap hands the chosen country to the
 * activity's openCountry. setUpUiType sets the layout style in genre, which is then passed to the
 * adapter.
 */
package com.bravemex.BBCradionorfolk.fragment;

import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.bravemex.BBCradionorfolk.XMultiRadioMainActivity;
import com.bravemex.BBCradionorfolk.adapter.CountriesAdapter;
import com.bravemex.BBCradionorfolk.model.CountriesModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.ApiClient;
import unnamed.ListAdapter;
import unnamed.NetworkUtils;

public class FragmentCountries extends XRadioListFragment<CountriesModel> {

    private int genre;

    @Override
    public ListAdapter createAdapter(ArrayList<CountriesModel> list) {
        CountriesAdapter adapter = new CountriesAdapter(activity, list, urlHost, itemSize, genre);
        adapter.setOnItemClickListener(countriesModel -> onCountrySelected(countriesModel));
        return adapter;
    }


    @Override
    public ApiResponse<CountriesModel> loadListModel() {
        ApiResponse<CountriesModel> response = null;
        try {
            // Without a configure object the app counts as offline and reads the bundled
            // countries.json.
            boolean isOnlineApp = false;
            if (configure != null)
                isOnlineApp = configure.isOnlineApp();

            if (isOnlineApp) {
                // When the app is online but has no connection, response stays null and that null
                // is returned.
                if (NetworkUtils.isOnline(activity))
                    response = ApiClient.getCountries(urlHost, apiKey );
            } else {
                // The anonymous TypeToken subclass keeps the full generic type, so Gson can build
                // an ApiResponse<CountriesModel> from the local file.
                Type responseType = new TypeToken<ApiResponse<CountriesModel>>() {
                }.getType();
                response = ApiClient.loadLocalJson(activity, "countries.json", responseType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public void setUpUiType() {
        // Without a uiConfig the layout style falls back to 3.
        genre = uiConfig != null ? uiConfig.getUiGenre() : 3;
        applyUiType(genre);
    }

    @Override
    public void refreshUi() {
        super.refreshUi();

        // After the base refresh, only style 5 gets its layout applied again.
        if (genre == 5)
            applyUiType(genre);
    }

    private void onCountrySelected(CountriesModel countriesModel) {
        activity.openCountry(countriesModel);
    }

    @Override
    public void onResume() {
        // The host must be an XMultiRadioMainActivity for this cast. The small player bar is made
        // visible each time the list resumes.
        super.onResume();
        ((XMultiRadioMainActivity) getActivity()).mLayoutSmallControl.setVisibility(View.VISIBLE);
    }
}
