/*
 * Gives each list screen a shared lifecycle. onCreateView finds the optional views. onViewCreated
 * takes the host's configuration and restores type and title; setupViews then sets the layout,
 * makes the adapter over listModels and starts the first load, and only after that is the title
 * shown. Loads run on the network executor and come back through runOnUiThread to showPage, which
 * alone fills listModels, so the list and both paging flags change only on the main thread.
 * Subclasses supply the adapter, the first page and, if they page, the following pages.
 */
package com.bravemex.BBCradionorfolk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravemex.BBCradionorfolk.R;
import com.bravemex.BBCradionorfolk.XMultiRadioMainActivity;
import com.bravemex.BBCradionorfolk.model.ConfigureModel;
import com.bravemex.BBCradionorfolk.model.UIConfigModel;

import java.util.ArrayList;

import butterknife.ButterKnife;
import unnamed.ApiResponse;
import unnamed.AppExecutors;
import unnamed.ConfigRepository;
import unnamed.ListAdapter;

/**
 * A screen of the main activity that loads a list off the main thread and shows it, one page at a
 * time: when the list is scrolled to its end and the last page came back full, the next page is
 * asked for. Arguments and saved state share the same keys.
 */
public abstract class XRadioListFragment<T> extends Fragment {

    /**
     * XMultiRadioMainActivity stores list types here, such as 8 for search and 10 for a country's
     * radios.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_TITLE = "title";

    public XMultiRadioMainActivity activity;
    public ConfigureModel configure;
    public UIConfigModel uiConfig;
    public String urlHost;
    public String apiKey;
    public int itemSize;
    /**
     * A page with at least this many items counts as full and lets the next one be requested.
     */
    public int pageSize = 20;
    public int listType;
    public String screenTitle;
    public View rootView;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView tvNoResult;
    private ArrayList<T> listModels;
    private ListAdapter adapter;
    /**
     * False until a full first page arrives, so no paging starts before it; loadingMore blocks a
     * second request while one is running.
     */
    private boolean hasMorePages;
    private boolean loadingMore;

    public abstract ListAdapter createAdapter(ArrayList<T> listData);

    public abstract ApiResponse<T> loadListModel();

    /** The page after the given offset; null where the screen has no more pages. */
    public ApiResponse<T> loadNextListModel(int offset, int limit) {
        // The default null reaches showPage as no data, which clears hasMorePages and ends paging.
        return null;
    }

    protected int getLayoutId() {
        return R.layout.fragment_recyclerview;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, rootView);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        progressBar = rootView.findViewById(R.id.progress_bar);
        tvNoResult = rootView.findViewById(R.id.tv_no_result);
        // Layout views are optional: a subclass layout without them still works, because each use
        // is checked for null.
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                    // Fires on each scroll event while the bottom is reached; loadNextPage drops
                    // calls while a page is loading or when none remain.
                    if (!view.canScrollVertically(1)) loadNextPage();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be XMultiRadioMainActivity or a subclass; any other host fails this cast.
        activity = (XMultiRadioMainActivity) getActivity();
        ConfigRepository repository = activity.dataManager;
        configure = repository.getConfigureModel();
        uiConfig = repository.getUiConfig();
        urlHost = configure != null ? configure.getUrlEndPoint() : null;
        apiKey = configure != null ? configure.getApiKey() : null;
        itemSize = getResources().getDimensionPixelSize(R.dimen.item_image_size);
        // Saved state is preferred over the arguments; both carry type and title under the same
        // keys.
        restoreData(savedInstanceState != null ? savedInstanceState : getArguments());
        setupViews();
        onViewReady();
    }

    public void restoreData(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key keeps the field's current value.
            listType = savedInstanceState.getInt(KEY_TYPE, listType);
            screenTitle = savedInstanceState.getString(KEY_TITLE, screenTitle);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TYPE, listType);
        outState.putString(KEY_TITLE, screenTitle);
    }

    public void setupViews() {
        setUpUiType();
        setupAdapter();
        startLoadData();
    }

    public void onViewReady() {
        activity.setActionBarTitle(TextUtils.isEmpty(screenTitle) ? getString(R.string.app_name) : screenTitle);
    }

    public void setUpUiType() {
        applyUiType(uiConfig != null ? uiConfig.getUiGenre() : 3);
    }

    /** Ui types 1 and 2 are rows, the others a grid of two columns. */
    public void applyUiType(int uiType) {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(uiType == 1 || uiType == 2
                    ? new LinearLayoutManager(getActivity()) : new GridLayoutManager(getActivity(), 2));
        }
    }

    public void setupAdapter() {
        listModels = new ArrayList<>();
        // The adapter holds the same list object that showPage fills in place, so listModels must
        // not be replaced afterwards.
        adapter = createAdapter(listModels);
        if (recyclerView != null && adapter != null) recyclerView.setAdapter(adapter);
    }

    public void startLoadData() {
        showLoading(true);
        AppExecutors.getInstance().networkExecutor().execute(() -> {
            ApiResponse<T> response = loadListModel();
            activity.runOnUiThread(() -> showPage(response, true));
        });
    }

    private void loadNextPage() {
        if (!hasMorePages || loadingMore) return;
        loadingMore = true;
        // The offset is the count already loaded: after two full pages of 20, the next request
        // starts at 40.
        int offset = listModels.size();
        AppExecutors.getInstance().networkExecutor().execute(() -> {
            ApiResponse<T> response = loadNextListModel(offset, pageSize);
            activity.runOnUiThread(() -> showPage(response, false));
        });
    }

    private void showPage(ApiResponse<T> response, boolean firstPage) {
        // A null, failed or not-ok response all count as no data.
        ArrayList<T> data = response != null && response.isResultOk() ? response.getData() : null;
        // A first page replaces the list; later pages append to it.
        if (firstPage) listModels.clear();
        if (data != null) listModels.addAll(data);
        // 20 items out of a page size of 20 keep paging on; 13 items, or no data, stop it.
        hasMorePages = data != null && data.size() >= pageSize;
        loadingMore = false;
        // When the fragment is no longer attached, the data is still stored but the views are left
        // alone.
        if (isAdded()) {
            showLoading(false);
            refreshUi();
        }
    }

    public void refreshUi() {
        if (adapter != null) adapter.notifyDataSetChanged();
        showContent(true);
    }

    public void showContent(boolean show) {
        if (recyclerView != null) recyclerView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        // The no-result text shows only when the content is shown and the list is empty.
        if (tvNoResult != null) tvNoResult.setVisibility(show && listModels.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void showLoading(boolean isLoading) {
        if (progressBar != null) progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
