/*
 * Lists radios either for one category (list type 7) or for a search query (list type 8).
 * loadListModel fetches the first page, from the server when the app is online and from the
 * activity's dataManager otherwise. loadNextListModel fetches later pages from the server, and
 * both mark favourites on success before returning. categoryId and searchData survive recreation
 * through onSaveInstanceState and restoreData, and setSearchQuery swaps in a new query and
 * reloads.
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

public class FragmentDetailList extends XRadioListFragment<RadioModel>
{
    /**
     * Private and assigned only in restoreData, from the key cat_id, with -1 when the key is
     * absent.
     */
    private long categoryId;
    /**
     * Query used for list type 8. It is written by setSearchQuery and restoreData.
     */
    private String searchData;
    private int genre;

    @Override
    public ListAdapter createAdapter(ArrayList<RadioModel> list) {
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

        // List type 7 shows the radios of a category, 8 the search results
        if(isOnlineApp)
        {
            // The result stays null in three cases: the app is online without a connection, the
            // list type is neither 7 nor 8, or (for type 8) searchData is still unset.
            if (NetworkUtils.isOnline(activity)) {
                if (listType == 7)
                    apiResponse = ApiClient.getRadiosByCategory(urlHost, apiKey, categoryId, 0, pageSize);
                else if (listType == 8)
                    apiResponse = ApiClient.searchRadios(urlHost, apiKey, searchData, 0, pageSize);
            }
        }
        else
        {
            // Offline mode asks dataManager for category radios or search results with no offset
            // or page size.
            if (listType == 7)
                apiResponse = activity.dataManager.getRadiosByGenre(activity, categoryId);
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
        // Unlike loadListModel, this always calls the server and checks neither configure nor
        // connectivity. The first page used offset 0 and pageSize, and later pages use the offset
        // and limit passed in.
        if (listType == 7)
            apiResponse =  ApiClient.getRadiosByCategory(urlHost, apiKey, categoryId, offset, limit);
        else if (listType == 8)
            apiResponse =  ApiClient.searchRadios(urlHost, apiKey, searchData, offset, limit);


        if(apiResponse != null && apiResponse.isResultOk())
            activity.dataManager.markFavorites(apiResponse.getData(), 5);


        return apiResponse;
    }



    @Override
    public void setUpUiType() {
        // Category lists take the detail layout style and every other type takes the search style.
        // Both default to 2 without a uiConfig.
        if (listType == 7)
            genre = uiConfig != null ? uiConfig.getUiDetailGenre() : 2;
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
            // categoryId is restored whatever the list type, while searchData is restored only for
            // type 8.
            categoryId = savedInstanceState.getLong("cat_id", -1);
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
        outState.putLong("cat_id", categoryId);
        // An empty query is not saved, so a later restoreData gets null from the Bundle for
        // search_data.
        if (!TextUtils.isEmpty(searchData))
            outState.putString("search_data", searchData);

    }

    public void setSearchQuery(String query) {
        try {
            // Empty queries, and calls made while activity is null, are ignored. The query is
            // stored before startLoadData so that loadListModel reads the new value.
            if (!TextUtils.isEmpty(query) && activity != null) {
                searchData = query;
                showContent(false);
                startLoadData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((XMultiRadioMainActivity) getActivity()).mLayoutSmallControl.setVisibility(View.VISIBLE);
    }
}
