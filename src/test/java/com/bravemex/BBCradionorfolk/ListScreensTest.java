/*
 * Drives the main activity under Robolectric, using configuration assets that each test may edit
 * as text, mostly to switch the offline flag to online. Tests open the activity, swap list
 * fragments into the container with chosen arguments and page sizes, then read radio names from
 * the recycler rows. Before reading, they wait on the main looper until the expected number of
 * rows exists. The playback, favourites and configuration tests also check the shared
 * PlaybackManager, files in the cache folder and the preferences.
 */
package com.bravemex.BBCradionorfolk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bravemex.BBCradionorfolk.fragment.FragmentDetailList;
import com.bravemex.BBCradionorfolk.fragment.FragmentDetailListxCountries;
import com.bravemex.BBCradionorfolk.fragment.XRadioListFragment;
import com.bravemex.BBCradionorfolk.model.RadioModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ConfigRepository;
import unnamed.PlaybackManager;
import unnamed.PrefsHelper;

/** The main activity's lists, search, favourites, configuration and theme. */
public class ListScreensTest extends AppTestCase {

    /**
     * The offline flag as written in the bundled config; passing it to loadConfig with its online
     * form turns the app online.
     */
    private static final String ONLINE = "\"onlineApp\": false";
    private ActivityController<XMultiRadioMainActivity> controller;
    private XMultiRadioMainActivity activity;

    /**
     * The config is loaded before the activity starts, so the activity sees the edited values.
     */
    private void openMain(String... configEdits) throws Exception {
        loadConfig(configEdits);
        controller = Robolectric.buildActivity(XMultiRadioMainActivity.class).setup();
        activity = controller.get();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private ViewGroup list() {
        return shown().getView().findViewById(R.id.recycler_view);
    }

    /** The names in the shown list, once it holds the given number of rows. */
    private List<String> names(int rows) throws InterruptedException {
        // Waiting for an exact row count rather than a minimum lets a test know that paging or a
        // search has finished. Each row must hold a tv_name text view.
        waitFor(() -> shown().getView() != null && list().getChildCount() == rows);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows; i++) names.add(((TextView) list().getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        return names;
    }

    /**
     * Sets the arguments that a list fragment reads, always with search text "rock", plus the page
     * size. The commit is synchronous, so the fragment's view exists once this returns.
     */
    private void showList(XRadioListFragment<?> fragment, int type, String key, long id, int pageSize) {
        Bundle args = new Bundle();
        args.putInt(XRadioListFragment.KEY_TYPE, type);
        args.putString(XRadioListFragment.KEY_TITLE, "Title " + type);
        args.putLong(key, id);
        args.putString("search_data", "rock");
        fragment.setArguments(args);
        fragment.pageSize = pageSize;
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    private void search(String query) {
        shadowOf(activity).clickMenuItem(R.id.action_search);
        // The query goes into the first child of the dialog's custom panel. Confirming the dialog
        // and then idling the looper lets the resulting fragment change commit.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(query);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void countriesOpenTheirRadios() throws Exception {
        openMain();
        // Offline, the first screen lists the three countries of the bundled data in their stored
        // order.
        assertEquals(Arrays.asList("United Kingdom", "Ireland", "France"), names(3));
        // Tapping the first country replaces the list with its radios and sets the action bar
        // title to the country's name.
        list().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Norfolk Live", "Coast Classic Rock", "Rock Nation"), names(3));
        assertEquals("United Kingdom", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void onlineListsComeFromTheApiPageByPage() throws Exception {
        // Online, lists come through the API. A page size of 2 for country 1's three radios means
        // the third name appears only after a second page is fetched.
        openMain(ONLINE, "\"onlineApp\": true");
        assertEquals(3, names(3).size());
        showList(new FragmentDetailListxCountries(), 10, "id_pais", 1, 2);
        assertEquals(Arrays.asList("Norfolk Live", "Coast Classic Rock", "Rock Nation"), names(3));
        // Category 3, read one radio per page, must still end with both of its radios.
        showList(new FragmentDetailList(), 7, "cat_id", 3, 1);
        assertEquals(Arrays.asList("Coast Classic Rock", "Rock Nation"), names(2));
        // Type 8 with id 0 is expected to give the same two rock radios that the "rock" search
        // text set by showList finds elsewhere.
        showList(new FragmentDetailList(), 8, "cat_id", 0, 1);
        assertEquals(Arrays.asList("Coast Classic Rock", "Rock Nation"), names(2));
    }

    @Test
    public void onlineWithoutNetworkShowsNothing() throws Exception {
        // With no active network, NetworkUtils reports offline, so the online list shows its
        // no-result view and no rows.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openMain(ONLINE, "\"onlineApp\": true");
        waitFor(() -> shown().getView().findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
        assertEquals(0, list().getChildCount());
    }

    @Test
    public void searchFindsNamesAndTagsAndANewQueryReloadsTheList() throws Exception {
        openMain();
        names(3);
        // The upper-case query still finds both rock names, so matching ignores case; the action
        // bar shows the query as typed.
        search("ROCK");
        Fragment results = shown();
        assertEquals(Arrays.asList("Coast Classic Rock", "Rock Nation"), names(2));
        assertEquals("ROCK", activity.getSupportActionBar().getTitle());
        // A second search reuses the results fragment already shown instead of adding another.
        // "blues" is not in "Dublin Jazz", so this match comes from the radio's tags.
        search("blues");
        assertSame(results, shown());
        assertEquals(Arrays.asList("Dublin Jazz"), names(1));
        // An empty query leaves the previous results in place.
        search("");
        assertEquals(Arrays.asList("Dublin Jazz"), names(1));
    }

    @Test
    public void categoryListSurvivesARotation() throws Exception {
        openMain();
        showList(new FragmentDetailList(), 7, "cat_id", 2, 20);
        assertEquals(Arrays.asList("Norfolk Live", "Dublin Jazz"), names(2));
        // Recreating the activity rebuilds the fragment from its saved arguments, so the list and
        // the title from KEY_TITLE come back unchanged.
        controller.recreate();
        activity = controller.get();
        assertEquals(Arrays.asList("Norfolk Live", "Dublin Jazz"), names(2));
        assertEquals("Title 7", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void aTappedRadioPlaysAndTheSmallBarTogglesIt() throws Exception {
        openMain();
        showList(new FragmentDetailListxCountries(), 10, "id_pais", 2, 20);
        names(1);
        list().getChildAt(0).performClick();
        // The tap starts the stream service by intent; waitFor keeps delivering those intents
        // until the shared session reports playing.
        waitFor(() -> deliverServiceIntents() != null && PlaybackManager.getInstance().isPlaying());
        // Country 2 holds a single radio, whose id is 3.
        assertEquals(3, PlaybackManager.getInstance().getCurrentRadio().getId());
        assertEquals(View.VISIBLE, activity.mLayoutSmallControl.getVisibility());
        assertEquals("Dublin Jazz", ((TextView) activity.findViewById(R.id.tv_small_radio_name)).getText());
        // After the intent sent by the small bar's play button is delivered, playback has stopped.
        activity.findViewById(R.id.btn_small_play).performClick();
        deliverServiceIntents();
        assertFalse(PlaybackManager.getInstance().isPlaying());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void favouritesAreStoredOnDiskAndMarkedInLists() throws Exception {
        openMain();
        showList(new FragmentDetailListxCountries(), 10, "id_pais", 1, 20);
        names(3);
        View favourite = list().getChildAt(1).findViewById(R.id.btn_favourite);
        // Three taps add, remove and then add the second radio again; after the second tap, the
        // favourites list under key 5 is empty.
        favourite.performClick();
        favourite.performClick();
        assertTrue(activity.dataManager.loadData(5).isEmpty());
        favourite.performClick();
        // Favourites are written as data_5.json inside the cache folder's .temp directory.
        assertTrue(new File(app.getCacheDir(), ".temp/data_5.json").exists());
        // Dropping the in-memory lists forces the next instance to read the favourites back from
        // that file.
        activity.dataManager.release();
        ConfigRepository restarted = ConfigRepository.getInstance(app);
        assertEquals(2, ((ArrayList<RadioModel>) restarted.loadData(5)).get(0).getId());
        ArrayList<RadioModel> radios = restarted.getRadiosByCountry(app, 1).getData();
        restarted.markFavorites(radios, 5);
        // Only the second radio of country 1, id 2, is marked.
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(radios.get(0).isFavorite(), radios.get(1).isFavorite(), radios.get(2).isFavorite()));
    }

    @Test
    public void onlineConfigurationFallsBackToTheCacheThenToTheAssets() throws Exception {
        // Pairs of old and new text: online mode, and a ui player of 4 in the assets. A 3 then
        // shows that the value came from the API answer, and a 4 that it came from the assets.
        String[] online = {ONLINE, "\"onlineApp\": true", "\"uiPlayer\": 3", "\"uiPlayer\": 4"};
        ConfigRepository repository = loadConfig(online);
        assertEquals(3, repository.getUiConfig().getUiPlayer());
        assertEquals(1, repository.getDefaultRadio().getId());
        // A successful online load records when it cached the configuration.
        assertTrue(PrefsHelper.getLastCacheTime(app) > 0);

        // A third pair replaces the API key in the assets, so the API request is refused.
        String[] refused = Arrays.copyOf(online, 6);
        refused[4] = "demo-api-key";
        refused[5] = "wrong-key";
        repository.release();
        // With the request refused, the answer cached by the earlier load still gives 3.
        assertEquals(3, loadConfig(refused).getUiConfig().getUiPlayer());
        // Once key 6's stored copy is deleted and memory is released, only the edited assets
        // remain, which gives 4.
        ConfigRepository.getInstance(app).invalidateData(6);
        ConfigRepository.getInstance(app).release();
        assertEquals(4, loadConfig(refused).getUiConfig().getUiPlayer());
    }

    @Test
    public void offlineConfigurationLoadsTheSingleAppRadiosAndTheTheme() throws Exception {
        ConfigRepository repository = loadConfig();
        // The unedited assets describe a single-radio app, with five radios under key 9 and
        // default radio id 1.
        assertTrue(repository.isSingleAppMode());
        assertEquals(5, repository.loadData(9).size());
        assertEquals(1, repository.getDefaultRadio().getId());
        // An offline load never stamps a cache time.
        assertEquals(0, PrefsHelper.getLastCacheTime(app));
        activity = Robolectric.buildActivity(XMultiRadioMainActivity.class).setup().get();
        GradientDrawable background = (GradientDrawable) activity.findViewById(R.id.layout_main).getBackground();
        // The saved theme colours become the main layout's gradient, checked here as the parsed
        // start and end colours.
        assertTrue(Arrays.equals(new int[]{Color.parseColor("#1A237E"), Color.BLACK}, background.getColors()));
    }

    @Test
    public void splashLoadsTheConfigurationAndOpensTheActivityOfItsMode() throws Exception {
        Activity splash = Robolectric.buildActivity(XRadioSplashActivity.class).setup().get();
        // The splash finishes once loading ends and opens the single-radio activity chosen by the
        // offline assets. It also stores that mode as "1" under tipo_app.
        waitFor(splash::isFinishing);
        assertEquals(XSingleRadioMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", app.getSharedPreferences("XRADIO", Context.MODE_PRIVATE).getString("tipo_app", null));
    }
}
