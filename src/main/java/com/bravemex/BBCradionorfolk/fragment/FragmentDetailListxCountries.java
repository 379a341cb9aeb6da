/*
 * Lists radios either for one country (list type 10) or for a search query (list type 8),
 * following the same flow as the category list but keyed by countryId. loadListModel loads the
 * first page, from the server when online and from dataManager otherwise. loadNextListModel pages
 * through the server, and both mark favourites when the response is successful. countryId and
 * searchData survive recreation under the keys id_pais and search_data, and several
 * System.out.println calls trace progress to standard output.
 */
package com.bravemex.BBCradionorfolk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravemex.BBCradionorfolk.XMultiRadioMainActivity;
import com.bravemex.BBCradionorfolk.adapter.RadioAdapter;
import com.bravemex.BBCradionorfolk.model.RadioModel;
import com.bravemex.BBCradionorfolk.ypylibs.activity.YPYFragmentActivity;

import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.ApiClient;
import unnamed.ListAdapter;
import unnamed.NetworkUtils;

public class FragmentDetailListxCountries extends XRadioListFragment<RadioModel>
{
    /**
     * Private and assigned only in restoreData, from the key id_pais, with -1 when the key is
     * absent.
     */
    private long countryId;
    /**
     * Read only for list type 8. Within this class it is set only by restoreData.
     */
    private String searchData;
    private int genre;

    @Override
    public ListAdapter createAdapter(ArrayList<RadioModel> list) {
        System.out.println("me llamaron " + genre);
        RadioAdapter adapter = new RadioAdapter(activity, list, urlHost, itemSize, genre);
        // The tapped radio is passed to startPlayingList together with the whole list it came
        // from.
        adapter.setOnItemClickListener(radioModel -> onRadioModelSelected(list, radioModel));
        adapter.setOnActionListener((radioModel, isFavorite) -> onRadioModelAction(radioModel, isFavorite));
        return adapter;
    }

    @Override
    public ApiResponse<RadioModel> loadListModel() {
        ApiResponse<RadioModel> apiResponse = null;

        boolean isOnlineApp = false;
        if (configure != null)
            isOnlineApp = configure.isOnlineApp();

        // List type 10 shows the radios of a country, 8 the search results
        if(isOnlineApp)
        {
            // The result stays null in two cases: the app is online without a connection, or the
            // list type is neither 10 nor 8.
            if (NetworkUtils.isOnline(activity)) {
                if (listType == 10)
                {
                    System.out.println("VALOR DE MTYPE " + listType);
                    apiResponse = ApiClient.getRadiosByCountry(urlHost, apiKey, countryId, 0, pageSize);
                }
                else if (listType == 8)
                    apiResponse = ApiClient.searchRadios(urlHost, apiKey, searchData, 0, pageSize);
            }
        }
        else
        {
            // Offline mode asks dataManager for country radios or search results with no offset or
            // page size.
            if (listType == 10)
                apiResponse = activity.dataManager.getRadiosByCountry(activity, countryId);
            else if (listType == 8)
                apiResponse = activity.dataManager.searchRadios(activity, searchData);
        }

        // Only successful responses are marked with the favourites of table 5.
        if (apiResponse != null && apiResponse.isResultOk())
            activity.dataManager.markFavorites(apiResponse.getData(), 5);

        return apiResponse;
    }

    @Override
    public ApiResponse<RadioModel> loadNextListModel(int offset, int limit) {
        ApiResponse<RadioModel> apiResponse = null;
        // Paging always calls the server, even in offline mode, using the offset and limit passed
        // in. The first page used offset 0 and pageSize.
        if (listType == 10) {
            System.out.println("me llamaron ahora");
            apiResponse =  ApiClient.getRadiosByCountry(urlHost, apiKey, countryId, offset, limit);
        }
        else if (listType == 8)
            apiResponse =  ApiClient.searchRadios(urlHost, apiKey, searchData, offset, limit);


        if(apiResponse != null && apiResponse.isResultOk())
            activity.dataManager.markFavorites(apiResponse.getData(), 5);


        return apiResponse;
    }



    @Override
    public void setUpUiType() {
        // Country lists take the detail layout style and every other type takes the search style.
        // Both default to 2 without a uiConfig.
        if (listType == 10)
        {
            System.out.println("LLEGO A DETAIL");
            genre = uiConfig != null ? uiConfig.getUiDetailGenre() : 2;
        }

        else
            genre = uiConfig != null ? uiConfig.getUiSearch() : 2;

        applyUiType(genre);
    }


    private void onRadioModelSelected(ArrayList<RadioModel> list, RadioModel model) {
        activity.startPlayingList(model, list);
    }

    private void onRadioModelAction(RadioModel model, boolean isFavorite) {
        activity.handleRadioAction(model, 5, isFavorite);
    }

    @Override
    public void restoreData(@Nullable Bundle savedInstanceState) {
        super.restoreData(savedInstanceState);

        if (savedInstanceState != null) {
            // countryId is restored whatever the list type, while searchData is restored only for
            // type 8.
            countryId = savedInstanceState.getLong("id_pais", -1);
            System.out.println("VALOR DE ID_PAIS " + countryId);
            if (listType == 8)
                searchData = savedInstanceState.getString("search_data");
            // The action bar title is reapplied only when the view exists and the fragment is
            // attached to an activity.
            if(rootView != null && getActivity() != null)
                ((YPYFragmentActivity)getActivity()).setActionBarTitle(screenTitle);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("id_pais", countryId);
        // An empty query is not saved, so a later restoreData gets null from the Bundle for
        // search_data.
        if (!TextUtils.isEmpty(searchData))
            outState.putString("search_data", searchData);

    }

    @Override
    public void onResume() {
        // The host must be an XMultiRadioMainActivity for this cast. The small player bar is made
        // visible each time the list resumes.
        super.onResume();
        ((XMultiRadioMainActivity) getActivity()).mLayoutSmallControl.setVisibility(View.VISIBLE);
    }
}
