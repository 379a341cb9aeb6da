/*
 * Loads and caches the app's configuration, UI settings, themes and radio data, and searches the
 * bundled radio list. loadConfig is the entry point: it reads config.json, then loads the UI
 * config, the themes and the radios in that order, because theme and radio loading call
 * isSingleAppMode, which reads the uiConfig that the first step sets. Lists are kept in a
 * DataStore under integer keys, with files in the cache directory's ".temp" folder. For online
 * apps each loader tries the endpoint, then falls back to data cached earlier, and for the UI
 * config finally to the bundled JSON. One shared instance exists from getInstance until release;
 * favourite flags are kept in step with the list stored under key 5.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.bravemex.BBCradionorfolk.model.ConfigureModel;
import com.bravemex.BBCradionorfolk.model.GenreModel;
import com.bravemex.BBCradionorfolk.model.RadioModel;
import com.bravemex.BBCradionorfolk.model.ThemeModel;
import com.bravemex.BBCradionorfolk.model.UIConfigModel;
import com.bravemex.BBCradionorfolk.ypylibs.model.Favoritable;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ConfigRepository {

    // holder de instancia
    private static ConfigRepository instance;

    /**
     * First item of the UI config list; null until loadUiConfig succeeds. It drives
     * isSingleAppMode and getLastFmApiKey.
     */
    private UIConfigModel uiConfig;
    private DataStore dataStore;
    /**
     * Set only by loadConfig; loadUiConfig and loadThemes do nothing while it is null, and
     * loadRadios then treats the app as offline.
     */
    private ConfigureModel configModel;
    /**
     * First radio of the single-app radio list, set by loadRadios.
     */
    private RadioModel defaultRadio;

    // --- getInstance ---
    public static ConfigRepository getInstance(Context context) {
        // Created lazily with no locking; only the context of the first call reaches the
        // DataStore's directory provider, and contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new ConfigRepository(context);
        }
        return instance;
    }

    // --- constructor privado ---
    private ConfigRepository(Context context) {
        // Crear DataStore con un provider del directorio ".temp"
        this.dataStore = new DataStore(() -> {
            // resuelto cuando DataStore necesite el directorio de cache
            return resolveTempDir(context);
        });

        // registrar tipos de cada clave
        dataStore.registerType(2, new TypeToken<ArrayList<RadioModel>>() {
        }.getType());
        // These key numbers must match the ones used below: 4 holds themes, 6 UI configs, 5
        // favourites (loadData marks their items as favourite) and 2 radios (refreshData marks
        // them against key 5).
        dataStore.registerType(3, new TypeToken<ArrayList<GenreModel>>() {
        }.getType());
        dataStore.registerType(5, new TypeToken<ArrayList<RadioModel>>() {
        }.getType());
        dataStore.registerType(4, new TypeToken<ArrayList<ThemeModel>>() {
        }.getType());
        dataStore.registerType(6, new TypeToken<ArrayList<UIConfigModel>>() {
        }.getType());

        // Key 9, where loadRadios stores the single-app radio list, is registered here without a
        // type token.
        dataStore.registerKey(9);
    }

    // resuelve el directorio ".temp" para el DataStore
    private File resolveTempDir(Context ctx) {
        // May return null when the cache directory cannot be read.
        return getTempDir(ctx);
    }

    /**
     * For an online app the order is network, then the cache under key 6 (only if data existed
     * before this call), then the bundled ui.json. An offline app uses ui.json alone; if every
     * source fails, the online branch keeps the previous uiConfig.
     */
    private void loadUiConfig(Context context, boolean mForceRefresh) {
        try {
            if (configModel != null) {

                if (configModel.isOnlineApp()) {
                    // se llama al endpoint de configuracion para actualizarla
                    String endPoint = configModel.getUrlEndPoint();
                    String apiKey = configModel.getApiKey();
                    // True when cached data already exists, which makes the cached fallback
                    // possible.
                    boolean hasCachedData = hasData(6);
                    ArrayList<UIConfigModel> list = null;

                    System.out.println("obtiene configuracion");
                    // The endpoint is called only when the device is online; a failed response
                    // leaves list null, so the fallbacks below take over.
                    if (NetworkUtils.isOnline(context)) {
                        ApiResponse<UIConfigModel> response = ApiClient.getUiConfigs(endPoint, apiKey);
                        if (response != null && response.isResultOk()) {
                            list = response.getData();
                            // Fresh data replaces the key 6 cache at once.
                            storeData(6, list);
                        }
                    }

                    //si hay datos almacenados e intento actualizar pero fallo
                    if (hasCachedData) {
                        if (list == null || list.size() == 0) {
                            System.out.println("obtiene configuracion 3");
                            // The store first loads the cached key 6 data, then loadData reads it.
                            refreshData(context, 6);
                            list = (ArrayList<UIConfigModel>) loadData(6);
                        }
                    }
                    //si NO hay data obtiene desde el local
                    if (list == null || list.size() == 0) {
                        System.out.println("obtiene configuracion 55");
                        // The bundled file is the last resort; it is also written to key 6, so a
                        // later run finds cached data.
                        ApiResponse<UIConfigModel> response = ApiClient.loadLocalJson(context, "ui.json",
                                new TypeToken<ApiResponse<UIConfigModel>>() {
                                }.getType());
                        if (response != null && response.isResultOk()) {
                            list = response.getData();
                            storeData(6, list);
                        }
                    }

                    if (list != null && list.size() > 0) {
                        uiConfig = list.get(0);
                    }
                } else {
                    //Obtiene el uiconfig desde el primer item del local
                    ApiResponse<UIConfigModel> response = ApiClient.loadLocalJson(context, "ui.json",
                            new TypeToken<ApiResponse<UIConfigModel>>() {
                            }.getType());
                    if (response != null && response.isResultOk()) {
                        ArrayList<UIConfigModel> list = response.getData();

                        // Unlike the online branch, an empty bundled list sets uiConfig to null,
                        // and that list is stored anyway.
                        uiConfig = list != null && list.size() > 0 ? list.get(0) : null;
                        storeData(6, list);
                    }
                }
            }

        } catch (Exception error) {
            // Errors are swallowed; uiConfig keeps whatever value it had.
            error.printStackTrace();
        }
    }

    private void invalidateDataNow(int key) {
        invalidateData(key);
    }

    /**
     * The chosen theme goes through PrefsHelper, not into a field of this class. With an offline
     * app the first bundled theme is saved only when the stored theme type is 0.
     */
    private void loadThemes(Context context, boolean mForceRefresh) {
        try {
            ArrayList<ThemeModel> list = null;
            int themeType = PrefsHelper.getThemeType(context);

            if (configModel != null) {

                if (configModel.isOnlineApp() == false) {
                    ApiResponse<ThemeModel> response = ApiClient.loadLocalJson(context, "themes.json",
                            new TypeToken<ApiResponse<ThemeModel>>() {
                            }.getType());
                    if (response != null && response.isResultOk()) {
                        list = response.getData();
                        if (list != null && list.size() > 0) {
                            if (themeType == 0) {
                                PrefsHelper.saveTheme(context, list.get(0), configModel.getUrlEndPoint());
                            }
                        }
                    }
                } else {

                    boolean isSingleApp = isSingleAppMode();
                    String endPoint = configModel.getUrlEndPoint();
                    String apiKey = configModel.getApiKey();
                    boolean hasCachedData = hasData(4);

                    // The network is skipped when a theme type is already stored, the app is not
                    // in single-app mode and themes are cached; in single-app mode themes are
                    // fetched every time.
                    if (themeType != 0 && isSingleApp == false && hasCachedData) {
                        //se obtiene el tema desde la preferencia, no hay cambios y se obtuvo en la primera vez
                        return;
                    }

                    if (NetworkUtils.isOnline(context)) {
                        ApiResponse<ThemeModel> response = ApiClient.getThemes(endPoint, apiKey);
                        if (response != null && response.isResultOk()) {
                            list = response.getData();
                            storeData(4, list);
                        }
                    }

                    // Themes fall back to the cache only, with no bundled-file fallback in this
                    // branch.
                    if (hasCachedData) {
                        if (list == null || list.size() == 0) {
                            refreshData(context, 4);
                            list = (ArrayList<ThemeModel>) loadData(4);
                        }
                    }

                    if (list != null && list.size() > 0) {
                        ThemeModel theme = list.get(0);
                        PrefsHelper.saveTheme(context, theme, endPoint);
                    }
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }


    public boolean removeItem(int key, Object item) {
        // Returns false after release, when there is no store.
        return dataStore != null && dataStore.removeItem(key, item);
    }

    public void invalidateData(int key) {
        if (dataStore != null) dataStore.invalidate(key);
    }

    public void invalidateDataAsync(int key) {
        // Runs on the IO executor, so this method returns before the invalidation has finished.
        AppExecutors.getInstance().ioExecutor().execute(() -> {
            invalidateDataNow(key);
        });
    }


    /**
     * Always searches the bundled radios.json, not the cache, with a case-insensitive substring
     * match on name or tags. For example "Jazz" becomes "jazz" and matches the name "Smooth Jazz
     * FM" or the tags "jazz,blues". An empty query returns a 200 response with no data set.
     */
    public ApiResponse<RadioModel> searchRadios(Context context, String strFinder) {
        ApiResponse<RadioModel> response = new ApiResponse<>(200, "");
        if (!TextUtils.isEmpty(strFinder)) {

            ArrayList<RadioModel> mListResult = new ArrayList<>();
            strFinder = strFinder.toLowerCase();
            Log.e("DCM", "====>finalKey=" + strFinder);
            ApiResponse<RadioModel> apiResponse = ApiClient.loadLocalJson(context, "radios.json",
                    new TypeToken<ApiResponse<RadioModel>>() {
                    }.getType());
            ArrayList<RadioModel> list = apiResponse != null ? apiResponse.getData() : null;
            if (list != null && list.size() > 0) {

                // The result list is attached first and then filled in place, so a file with
                // radios but no match gives an empty list, not null.
                response.setData(mListResult);
                for (RadioModel model : list) {
                    String strName = model.getName();
                    String strTag = model.getTags();

                    if ((strName != null && strName.toLowerCase().contains(strFinder))
                            || (strTag != null && strTag.toLowerCase().contains(strFinder))) {
                        // Matches are added as parsed, while the genre and country lookups below
                        // add clones.
                        mListResult.add(model);
                    }
                }
            }
        }
        return response;
    }


    public ConfigureModel getConfigureModel() {
        return configModel;
    }

    public File getCacheDir(Context context) {
        // Returns null when the context throws.
        try {
            return context.getCacheDir();
        } catch (Exception error) {
            error.printStackTrace();
        }
        return null;
    }

    public File getTempDir(Context context) {
        File dir = null;
        File cacheDir = getCacheDir(context);
        if (cacheDir != null) {
            dir = new File(cacheDir, ".temp");
            // The folder is created on first use; if there is no cache directory, null is
            // returned.
            if (!dir.exists()) dir.mkdirs();
        }
        return dir;
    }

    public String getLastFmApiKey() {
        String apiKey = null;
        // The key is returned only for a UI player type below 4. Without a uiConfig the type
        // defaults to 6, so the result is null; for example type 2 gives the configured key and
        // type 5 gives null.
        int type = uiConfig != null ? uiConfig.getUiPlayer() : 6;

        if (type < 4) {
            if (configModel != null) apiKey = configModel.getLastFmApiKey();
        }
        return apiKey;
    }

    public ArrayList<? extends Object> loadData(int key) {

        if (dataStore == null) return null;

        // For the favourites key each returned item has its favourite flag set before the store's
        // list is returned.
        if (key == 5) {
            ArrayList<RadioModel> favItems = (ArrayList<RadioModel>) dataStore.getData(5);
            if (favItems != null && favItems.size() > 0) {
                for (RadioModel item : favItems) {
                    item.setFavorite(true);
                }
            }
        }

        return dataStore.getData(key);
    }

    public ApiResponse<RadioModel> getRadiosByGenre(Context context, long genreId) {
        ApiResponse<RadioModel> response = new ApiResponse<>(200, "");
        // A genre id of 0 or less returns a 200 response with no data.
        if (genreId > 0) {
            ApiResponse<RadioModel> apiResponse = ApiClient.loadLocalJson(context, "radios.json",
                    new TypeToken<ApiResponse<RadioModel>>() {
                    }.getType());
            ArrayList<RadioModel> list = apiResponse != null ? apiResponse.getData() : null;
            if (list != null && list.size() > 0) {
                ArrayList<RadioModel> mListResult = new ArrayList<>();
                for (RadioModel item : list) {
                    ArrayList<Integer> mListGenresId = item.getListGenreIds();
                    int size = mListGenresId != null ? mListGenresId.size() : 0;
                    Log.e("DCM", "==>mListGenresId=" + size);
                    if (mListGenresId != null) {
                        for (int itemGenreId : mListGenresId) {
                            if (genreId == itemGenreId) {
                                mListResult.add(item.cloneObject());
                                // The break adds each radio at most once, even if its genre list
                                // repeats the id; the clone keeps changes to results away from the
                                // parsed list.
                                break;
                            }
                        }
                    }
                }
                response.setData(mListResult);
            }
        }
        return response;
    }

    public ApiResponse<RadioModel> getRadiosByCountry(Context context, long countryId) {
        ApiResponse<RadioModel> response = new ApiResponse<>(200, "");
        // Same matching as the genre lookup, against each radio's country ids.
        if (countryId > 0) {
            ApiResponse<RadioModel> apiResponse = ApiClient.loadLocalJson(context, "radios.json",
                    new TypeToken<ApiResponse<RadioModel>>() {
                    }.getType());
            ArrayList<RadioModel> list = apiResponse != null ? apiResponse.getData() : null;
            if (list != null && list.size() > 0) {
                ArrayList<RadioModel> mListResult = new ArrayList<>();
                for (RadioModel item : list) {
                    ArrayList<Integer> mListCountriesId = item.getListCountriesIds();
                    int size = mListCountriesId != null ? mListCountriesId.size() : 0;
                    Log.e("DCM", "==>mListCountriesId=" + size);
                    if (mListCountriesId != null) {
                        for (int itemCountryId : mListCountriesId) {
                            if (countryId == itemCountryId) {
                                mListResult.add(item.cloneObject());
                                break;
                            }
                        }
                    }
                }
                response.setData(mListResult);
            }
        }
        return response;
    }


    public RadioModel getDefaultRadio() {
        return defaultRadio;
    }

    public UIConfigModel getUiConfig() {
        return uiConfig;
    }

    public boolean hasData(int key) {
        return dataStore != null && dataStore.hasData(key);
    }

    public boolean sameItems(ArrayList<? extends Favoritable> listA,
                             ArrayList<? extends Favoritable> listB) {

        try {

            int sizeA = listA != null ? listA.size() : 0;
            int sizeB = listB != null ? listB.size() : 0;
            // Two null or empty lists count as different. For lists of the same size, items are
            // compared by equals in order, so [A,B] and [B,A] are not the same.
            if ((sizeA > 0 && sizeB > 0) && sizeA == sizeB) {

                int position = 0;

                while (position < sizeA) {
                    Favoritable itemA = listA.get(position);
                    Favoritable itemB = listB.get(position);
                    if (!itemA.equals(itemB)) {
                        return false;
                    }
                    position++;
                }
                return true;
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
        return false;

    }

    // Modo independiente cuando la configuracion de UI no es multi app
    public boolean isSingleAppMode() {
        return uiConfig != null && !uiConfig.isMultiApp();
    }

    public void release() {
        // After release the store operations on this object do nothing, and the next getInstance
        // builds a new repository.
        if (dataStore != null) {
            dataStore.release();
            dataStore = null;
        }
        instance = null;
    }

    /**
     * Does nothing unless in single-app mode. An online app tries the endpoint, then the key 9
     * cache if it existed before this call; unlike the UI config loader, there is no bundled
     * fallback for online apps.
     */
    private void loadRadios(Context context, boolean mForceRefresh) {
        try {
            ArrayList<RadioModel> list = null;
            boolean isOnline = configModel != null ? configModel.isOnlineApp() : false;
            if (isSingleAppMode()) {

                Type typeApi = new TypeToken<ApiResponse<RadioModel>>() {
                }.getType();

                if (isOnline == false) {
                    ApiResponse<RadioModel> response = ApiClient.loadLocalJson(context, "radios.json", typeApi);
                    if (response != null && response.isResultOk()) {
                        list = response.getData();
                        storeData(9, list);
                        defaultRadio = list != null && list.size() > 0 ? list.get(0) : null;
                    }
                } else {

                    String endPoint = configModel.getUrlEndPoint();
                    String apiKey = configModel.getApiKey();
                    boolean hasCachedData = hasData(9);

                    if (NetworkUtils.isOnline(context)) {

                        ApiResponse<RadioModel> response = ApiClient.getRadios(endPoint, apiKey, 0, 1);
                        if (response != null && response.isResultOk()) {
                            list = response.getData();
                            defaultRadio = list != null && list.size() > 0 ? list.get(0) : null;
                            if (defaultRadio != null) {
                                // The list is stored only when at least one radio came back, so an
                                // empty response never replaces the cache.
                                storeData(9, list);
                                return;
                            }
                        }
                    }

                    if (hasCachedData) {
                        if (list == null || list.size() == 0) {
                            refreshData(context, 9);
                            list = (ArrayList<RadioModel>) loadData(9);
                            defaultRadio = list != null && list.size() > 0 ? list.get(0) : null;
                        }
                    }
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Loads the cached data for a key into the store; for radios under key 2 the favourite flags
     * are then recomputed from key 5.
     */
    public void refreshData(Context context, int key) {

        if (dataStore == null) return;

        dataStore.loadCached(key);
        if (key == 2) {
            ArrayList<RadioModel> list = (ArrayList<RadioModel>) this.loadData(2);
            this.markFavorites(list, 5);
        }
    }

    /**
     * Sets the flag on the first item whose id matches and returns its index from indexOf, or -1
     * when the list is empty or has no match. For example ids [10,20,30] with newId 20 return 1.
     */
    public int setFavoriteById(ArrayList<? extends Favoritable> list, long newId, boolean isFavorite) {
        int position = -1;
        int size = list != null ? list.size() : 0;

        if (size > 0) {
            for (Favoritable item : list) {
                long oldId = item.getId();
                if (oldId == newId) {
                    item.setFavorite(isFavorite);
                    position = list.indexOf(item);
                    break;
                }
            }
        }

        return position;
    }

    /**
     * Each item's flag becomes true only if its id is in the list stored under keyTable, so items
     * that are not favourites are reset to false, and an empty favourites list clears every flag.
     */
    public void markFavorites(ArrayList<? extends Favoritable> listItems, int keyTable) {
        ArrayList<? extends Object> listItemsFavorites = this.loadData(keyTable);
        if (listItems != null && listItems.size() > 0) {
            for (Favoritable model : listItems) {
                boolean isFavorite = this.containsId((ArrayList<Favoritable>) listItemsFavorites, model.getId());
                model.setFavorite(isFavorite);
            }
        }
    }

    public void reloadFavorites(Context context) {

        if (dataStore == null) return;

        // The whole store is reloaded, then the favourite flags are set again.
        dataStore.reload();
        ArrayList<RadioModel> favItems = (ArrayList<RadioModel>) loadData(5);
        if (favItems != null && favItems.size() > 0) {
            for (RadioModel item : favItems) {
                item.setFavorite(true);
            }
        }
    }

    private boolean containsId(ArrayList<? extends Favoritable> listItems, long id) {
        try {
            // A linear scan; a null list, an empty list or any exception gives false.
            int size = listItems != null ? listItems.size() : 0;
            if (size > 0) {
                for (Favoritable item : listItems) {
                    if (item.getId() == id) return true;
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }

        return false;
    }

    public void loadConfig(Context context) {

        try {

            ApiResponse<ConfigureModel> response = ApiClient.loadLocalJson(context, "config.json",
                    new TypeToken<ApiResponse<ConfigureModel>>() {
                    }.getType());
            if (response != null && response.isResultOk()) {

                ArrayList<ConfigureModel> list = response.getData();
                // Only the first config entry is used; when the file holds none, configModel
                // becomes null and the loaders below do nothing.
                configModel = list != null && list.size() > 0 ? list.get(0) : null;
                int expirationHours = configModel != null ? configModel.getCacheExpiration() : 0;

                long currentTimeMillis = System.currentTimeMillis();
                long lastTimeMillis = PrefsHelper.getLastCacheTime(context);
                // The expiration is in hours: 2 gives 2 × 3600000 = 7200000 ms. A value of 0 always
                // forces a refresh. The flag is computed and passed on, but the loaders ignore it.
                boolean mForceRefresh = (expirationHours > 0 && (currentTimeMillis - lastTimeMillis) >= (expirationHours * 3600000L)) || expirationHours == 0;

                // The order matters: loadThemes and loadRadios read the uiConfig that loadUiConfig
                // sets.
                loadUiConfig(context, mForceRefresh);

                loadThemes(context, mForceRefresh);

                loadRadios(context, mForceRefresh);

                //En caso de ser cached_app se almacena el reloj para determinar cuando se necesita hacer peticione
                if (mForceRefresh && expirationHours > 0) {
                    if (configModel != null && configModel.isOnlineApp()) {
                        if (NetworkUtils.isOnline(context)) {
                            PrefsHelper.setLastCacheTime(context, System.currentTimeMillis());
                        }
                    }
                }
            }

        } catch (Exception error) {
            error.printStackTrace();
        }

    }

    public void storeKeyedItem(int key, int position, Object item) {
        // Without a store, after release, the item is dropped.
        if (dataStore != null) dataStore.addItem(key, position, item);
    }

    public void storeItem(int key, Object item) {
        // Always inserts at position 0.
        this.storeKeyedItem(key, 0, item);
    }

    public void storeData(int key, ArrayList<? extends Object> list) {
        // Without a store the list is dropped.
        if (dataStore != null) dataStore.putData(key, list);
    }
}
