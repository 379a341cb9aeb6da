/*
 * Hosts every screen in one container and drives playback through the stream service. The home
 * screen comes from createHomeFragment, which a subclass can replace. Search, the countries list
 * and a country's radios go on the back stack through showList, with their type and title in the
 * arguments that XRadioListFragment reads back. Playlist and current radio live in the shared
 * PlaybackManager. This activity only sends the service intents whose action is the package name
 * plus a suffix, so PlaybackManager is updated before the service is asked to act.
 */
package com.bravemex.BBCradionorfolk;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bravemex.BBCradionorfolk.fragment.FragmentCountries;
import com.bravemex.BBCradionorfolk.fragment.FragmentDetailList;
import com.bravemex.BBCradionorfolk.fragment.FragmentDetailListxCountries;
import com.bravemex.BBCradionorfolk.fragment.XRadioListFragment;
import com.bravemex.BBCradionorfolk.model.CountriesModel;
import com.bravemex.BBCradionorfolk.model.RadioModel;
import com.bravemex.BBCradionorfolk.stream.service.YPYStreamService;
import com.bravemex.BBCradionorfolk.ypylibs.activity.YPYFragmentActivity;
import com.bravemex.BBCradionorfolk.ypylibs.imageloader.GlideImageLoader;

import java.util.ArrayList;

import unnamed.ConfigRepository;
import unnamed.PlaybackManager;
import unnamed.PrefsHelper;

/**
 * The main activity of multi-app mode: the countries list at home, search, radios by country, a
 * sleep timer, and a bar at the bottom with the playing radio and a play/pause button.
 */
public class XMultiRadioMainActivity extends YPYFragmentActivity {

    /**
     * Fragments take their configuration from this field in onViewCreated.
     */
    public ConfigRepository dataManager;
    /**
     * Matches the bottom bar: read from PlaybackManager at creation and replaced only when
     * startPlayingList succeeds.
     */
    public RadioModel currentRadio;
    public View mLayoutSmallControl;
    private TextView mTvSmallRadioName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dataManager = ConfigRepository.getInstance(getApplicationContext());
        mLayoutSmallControl = findViewById(R.id.layout_small_control);
        mTvSmallRadioName = findViewById(R.id.tv_small_radio_name);
        findViewById(R.id.btn_small_play).setOnClickListener(v -> sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK"));
        currentRadio = PlaybackManager.getInstance().getCurrentRadio();
        // With nothing playing yet, the bar shows the title_unknown text instead of a name.
        mTvSmallRadioName.setText(currentRadio != null ? currentRadio.getName() : getString(R.string.title_unknown));
        applyTheme();
        // On recreation the fragment manager restores the shown screen and its back stack itself,
        // so the home fragment is added only on a first start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, createHomeFragment()).commit();
        }
    }

    /**
     * Hook for the home screen; XSingleRadioMainActivity overrides it to show
     * FragmentRadioCombinada.
     */
    protected Fragment createHomeFragment() {
        return new FragmentCountries();
    }

    /** The theme that the configuration saved: its gradient behind everything, and its image. */
    private void applyTheme() {
        int[] colors = PrefsHelper.getThemeColors(this);
        if (colors != null) {
            findViewById(R.id.layout_main).setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors));
        }
        String image = PrefsHelper.getThemeImage(this);
        if (!TextUtils.isEmpty(image)) {
            // An empty image address skips loading; the transparent drawable shows while the image
            // loads or if it fails.
            GlideImageLoader.displayImage(this, (ImageView) findViewById(R.id.img_theme), image, R.drawable.background_transparent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            EditText input = new EditText(this);
            // The text is read only when the positive button is pressed, and search ignores an
            // empty query.
            new AlertDialog.Builder(this).setTitle(R.string.title_search).setView(input)
                    .setPositiveButton(R.string.title_search, (dialog, which) -> search(input.getText().toString()))
                    .show();
        } else if (id == R.id.action_countries) {
            showList(new FragmentCountries(), new Bundle(), getString(R.string.title_countries));
        } else if (id == R.id.action_sleep_mode) {
            new AlertDialog.Builder(this).setTitle(R.string.title_sleep_mode)
                    .setItems(R.array.sleep_times, (dialog, which) -> {
                        // The tapped row index picks the same index in sleep_minutes, so both
                        // arrays must list the same choices in the same order: tapping the third
                        // entry stores sleep_minutes[2]. The service is then told to reread the
                        // setting.
                        PrefsHelper.setSleepMinutes(this, getResources().getIntArray(R.array.sleep_minutes)[which]);
                        sendServiceAction(".action.ACTION_UPDATE_SLEEP_MODE");
                    })
                    .show();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Shows the radios matching the query, in the search list already shown if there is one. */
    private void search(String query) {
        if (TextUtils.isEmpty(query)) return;
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        // Type 8 is the search list. When one is already on screen it takes the new query, so
        // repeated searches do not stack screens on the back stack.
        if (current instanceof FragmentDetailList && ((FragmentDetailList) current).listType == 8) {
            ((FragmentDetailList) current).setSearchQuery(query);
        } else {
            Bundle args = new Bundle();
            args.putInt(XRadioListFragment.KEY_TYPE, 8);
            args.putString("search_data", query);
            showList(new FragmentDetailList(), args, query);
        }
    }

    public void openCountry(CountriesModel country) {
        Bundle args = new Bundle();
        // Type 10 with the country id under id_pais; the country name becomes the screen title.
        args.putInt(XRadioListFragment.KEY_TYPE, 10);
        args.putLong("id_pais", country.getId());
        showList(new FragmentDetailListxCountries(), args, country.getName());
    }

    private void showList(Fragment fragment, Bundle args, String title) {
        // Written into the caller's bundle under the key that XRadioListFragment.restoreData
        // reads.
        args.putString(XRadioListFragment.KEY_TITLE, title);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    /** Plays the radio with its list as the playlist, and shows it in the bottom bar. */
    public void startPlayingList(RadioModel model, ArrayList<RadioModel> list) {
        PlaybackManager playbackManager = PlaybackManager.getInstance();
        playbackManager.setPlaylist(new ArrayList<>(list));
        // The bar and the play request follow only when PlaybackManager accepts the radio;
        // otherwise the shown radio stays as it was.
        if (playbackManager.setCurrentRadio(model)) {
            currentRadio = model;
            mTvSmallRadioName.setText(model.getName());
            mLayoutSmallControl.setVisibility(View.VISIBLE);
            sendServiceAction(".action.ACTION_PLAY");
        }
    }

    /** Stores the radio in the favourites table (key 5), or removes it from there. */
    public void handleRadioAction(RadioModel model, int key, boolean isFavorite) {
        model.setFavorite(isFavorite);
        // Always removed first, then stored again only when it is a favourite. Unmarking therefore
        // deletes the entry, and marking leaves no older copy beside the new one, as far as
        // removeItem matches by equals, which Favoritable bases on the id.
        dataManager.removeItem(key, model);
        if (isFavorite) dataManager.storeItem(key, model);
    }

    private void sendServiceAction(String action) {
        Intent intent = new Intent(this, YPYStreamService.class);
        // With a package name p, ".action.ACTION_PLAY" becomes "p.action.ACTION_PLAY";
        // startService also starts the service if it is not running.
        intent.setAction(getPackageName() + action);
        startService(intent);
    }
}
