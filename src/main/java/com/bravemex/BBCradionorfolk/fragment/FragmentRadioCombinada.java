/*
 * Drives a radio player screen: it loads the app configuration, restores the play state, then
 * mirrors the streaming service's state in its views. If the repository has no configuration yet,
 * checkConfigAndLoad fetches it on the network executor behind a loading dialog and then calls
 * initPlayer on the UI thread; otherwise initPlayer runs at once. Commands go out as intents to
 * YPYStreamService whose action is the package name plus a suffix. State comes back through a
 * broadcast receiver that routes each KEY_ACTION to handleAction or loadCoverArt. uiMode and
 * overlayMode choose cover shape, rotation and background, while radioManager and PlaybackManager
 * hold the shared state that many methods read.
 */
package com.bravemex.BBCradionorfolk.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.reflect.TypeToken;
import com.bravemex.BBCradionorfolk.R;
import com.bravemex.BBCradionorfolk.XMultiRadioMainActivity;
import com.bravemex.BBCradionorfolk.model.ConfigureModel;
import com.bravemex.BBCradionorfolk.model.CountriesModel;
import com.bravemex.BBCradionorfolk.model.RadioModel;
import com.bravemex.BBCradionorfolk.model.UIConfigModel;
import com.bravemex.BBCradionorfolk.stream.service.YPYStreamService;
import com.bravemex.BBCradionorfolk.ypylibs.imageloader.GlideImageLoader;
import com.wang.avi.AVLoadingIndicatorView;
import com.warkiz.widget.IndicatorSeekBar;

import eu.gsottbauer.equalizerview.EqualizerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.AdCallback;
import unnamed.AdMobProvider;
import unnamed.AdProvider;
import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.AppExecutors;
import unnamed.AppLog;
import unnamed.CircleTransform;
import unnamed.ConfigRepository;
import unnamed.FacebookAdView;
import unnamed.ImageTransform;
import unnamed.ListAdapter;
import unnamed.NetworkUtils;
import unnamed.PlaybackManager;
import unnamed.PrefsHelper;
import unnamed.TrackInfo;

/**
 * Uses the list-fragment base for its lifecycle hooks and inherited fields (uiConfig, configure,
 * activity), with createAdapter yielding null; one onClick serves both the play button and the
 * four social buttons.
 */
public class FragmentRadioCombinada extends XRadioListFragment<CountriesModel> implements View.OnClickListener {
    public static final String TAG = XMultiRadioMainActivity.class.getSimpleName();
    /**
     * Passed as the force flag to showAd each time playRadio starts a station; no code in this
     * class changes it.
     */
    private boolean adsEnabled = true;
    private ConfigureModel configModel;
    private Dialog loadingDialog;
    private AudioManager audioManager;
    private CircleTransform circleTransform;
    private ImageTransform bgTransform;
    private ImageTransform roundTransform = new ImageTransform(10);
    private PlayerReceiver playerReceiver;
    /**
     * Player layout code: 3 from setupViews when no UI config exists, then replaced in initPlayer
     * by the repository's player setting or 6. Modes 2, 3, 5 and 6 get a round cover, and only 3
     * and 6 rotate it while playing.
     */
    private int uiMode = 6;
    /**
     * Only 1 paints the cover into the background image and shows the overlay; 0 makes initPlayer
     * hide the overlay.
     */
    private int overlayMode;
    private boolean playerFlag;
    /**
     * Kept so the running rotation can be cancelled; null whenever no rotation is active.
     */
    private RotateAnimation coverAnimation;
    /**
     * Set by onPause and cleared by the next onResume, which uses it to resync the volume bar only
     * after a real pause.
     */
    public boolean paused;
    /**
     * Base URL from the stored configuration, used for the countries request and to build artwork
     * URLs, so loadConfigure must have run before either.
     */
    public String urlEndPoint;
    public String apiKey;
    /**
     * Repository singleton holding configuration, UI settings, the default radio and loaded radio
     * lists; setupViews and initPlayer both fetch it.
     */
    public ConfigRepository radioManager;

    @BindView(R.id.fb_play)
    FloatingActionButton mBtnPlay;
    @BindView(R.id.img_cover_art)
    ImageView mImgCoverArt;
    @BindView(R.id.tv_song)
    TextView mTvSong;
    @BindView(R.id.tv_singer)
    TextView mTvSinger;
    @BindView(R.id.tv_sleep_mode)
    TextView mTvSleepMode;

    @BindView(R.id.layout_content)
    LinearLayout mLayoutContent;
    @BindView(R.id.layout_fb)
    MaterialRippleLayout mLayoutFb;
    @BindView(R.id.layout_tw)
    MaterialRippleLayout mLayoutTw;
    @BindView(R.id.layout_web)
    MaterialRippleLayout mLayoutWeb;
    @BindView(R.id.layout_insta)
    MaterialRippleLayout mLayoutInsta;
    @BindView(R.id.equalizer)
    EqualizerView mEqualizer;
    @BindView(R.id.img_volume_off)
    ImageView mImgVolumeOff;
    @BindView(R.id.img_volume_max)
    ImageView mImgVolumeMax;

    @BindView(R.id.img_overlay)
    ImageView mImageOverlay;
    @BindView(R.id.img_bg)
    ImageView mImageBg;
    @BindView(R.id.tv_buffering)
    TextView mTvBuffering;

    @BindView(R.id.seekbar)
    IndicatorSeekBar mSeekbar;

    @BindView(R.id.layout_container)
    RelativeLayout mLayoutContainer;
    @BindView(R.id.layout_bg)
    RelativeLayout mLayoutBg;
    @BindView(R.id.loading_progress)
    AVLoadingIndicatorView mLoadingProgress;

    /**
     * Rebuilt by createAdView on each playRadio that starts playback; null when the configuration
     * is missing or names an ad type other than admob or facebook.
     */
    public AdProvider adProvider;

    private void setupEmpty() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_player;
    }

    @Override
    public ListAdapter createAdapter(ArrayList<CountriesModel> listData) {
        return null;
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // Only layout mode 5 gets applyUiType applied again once the view is ready.
        if (uiMode == 5) {
            applyUiType(uiMode);
        }
    }

    @Override
    public void setupViews() {
        // The genre setting picks the first layout; initPlayer later overwrites uiMode with the
        // player setting, which is what cover shape and rotation then use.
        uiMode = uiConfig != null ? uiConfig.getUiGenre() : 3;
        applyUiType(uiMode);
        mLayoutBg.setVisibility(View.VISIBLE);
        // Fetched before checkConfigAndLoad, which reads the configuration from it.
        radioManager = ConfigRepository.getInstance(getActivity());
        //init data
        setupAdapter();
        checkConfigAndLoad();
    }

    @Override
    public ApiResponse<CountriesModel> loadListModel() {
        // Stays null when the app is online-only and the device is offline, or when the request or
        // local parse throws, so callers must handle a null response.
        ApiResponse<CountriesModel> response = null;
        try {

            // Online apps request countries from the configured endpoint with the API key;
            // otherwise a local countries.json is parsed.
            boolean isOnlineApp = configure != null && configure.isOnlineApp();
            if (isOnlineApp) {
                if (NetworkUtils.isOnline(activity)) {
                    response = ApiClient.getCountries(urlEndPoint, apiKey);
                }
            } else {
                // The anonymous TypeToken subclass keeps the generic type
                // ApiResponse<CountriesModel> at runtime so Gson can build the nested model.
                Type type = new TypeToken<ApiResponse<CountriesModel>>() {
                }.getType();
                response = ApiClient.loadLocalJson(activity, "countries.json", type);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    public void showToastResource(int stringRes) {
        showToast(getString(stringRes));
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * True only for a non-null, non-empty playlist in PlaybackManager; any exception counts as no
     * list.
     */
    private boolean hasRadioList() {
        boolean hasList;
        try {
            ArrayList<RadioModel> listData = PlaybackManager.getInstance().getPlaylist();
            hasList = listData != null && listData.size() > 0;
        } catch (Exception ex) {
            hasList = false;
            ex.printStackTrace();
        }
        return hasList;
    }

    /**
     * Splits the milliseconds into hour, minute and second fields: 3,629,000 ms gives 1 h 0 min 29
     * s, shown as 01:00:29, and 751,000 ms gives 12:31. Hours wrap at 24, so 90,000,000 ms (25 h)
     * shows 01:00:00.
     */
    public String formatTime(long millisUntilFinished) {
        String text = null;
        try {
            long second = (millisUntilFinished / 1000) % 60;
            long minute = (millisUntilFinished / (1000 * 60)) % 60;
            long hour = (millisUntilFinished / (1000 * 60 * 60)) % 24;
            if (hour > 0) {
                // Format: 01:00:29
                text = String.format("%02d:%02d:%02d", hour, minute, second);
            } else {
                // Format: 12:31
                text = String.format("%02d:%02d", minute, second);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return text;
    }

    /**
     * Scales the seekbar to the music stream's own range and places the thumb at the current
     * level; audioManager comes from initPlayer, and if it is missing the exception is printed and
     * the bar left as it was.
     */
    public void syncVolumeBar() {
        try {
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mSeekbar.setMax(maxVolume);
            mSeekbar.setProgress(streamVolume);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decides by the default locale, not by any direction set on the views.
     */
    public boolean isRtlLocale() {
        boolean isRtl = false;
        try {
            isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isRtl;
    }

    /**
     * Runs each time checkConfigAndLoad finds a configuration, which includes every onResume, so
     * its steps must tolerate repeats; registerPlayerReceiver returns early when already
     * registered. loadConfigure comes before updateSocialLinks because the artwork URL uses
     * urlEndPoint.
     */
    public void initPlayer() {
        // Prepare
        PrefsHelper.setPlayerActive(getActivity(), true);
        setPlayerFlag(true);
        setScreenMode();
        loadConfigure();
        setupEmpty();
        // The cover and background transforms used by loadCoverArt are created here, so covers
        // loaded before initPlayer get no transform.
        circleTransform = new CircleTransform();
        bgTransform = new ImageTransform();
        // Must be set before syncVolumeBar and before the seek listener can write volume.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Sync volume
        syncVolumeBar();
        radioManager = ConfigRepository.getInstance(getActivity());
        UIConfigModel uiConfigModel = radioManager.getUiConfig();
        // Set before updateSocialLinks, whose loadCoverArt picks a round or square cover from
        // uiMode.
        uiMode = uiConfigModel != null ? uiConfigModel.getUiPlayer() : 6;
        updateSocialLinks();
        // For mEqualizer
        mEqualizer.setAnimationDuration(2000);
        mEqualizer.stopBars();
        // For seekbar volume
        mSeekbar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // Only changes made by the user's touch are written to the music stream; flag 0
                // asks AudioManager for no volume panel and no sound.
                if (fromUserTouch) {
                    //set volume
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
            }
        });
        registerPlayerReceiver();
        XMultiRadioMainActivity mainActivity = ((XMultiRadioMainActivity) getActivity());
        // Play state and cover are restored only when the activity already has a radio and
        // PlaybackManager still has a playlist; a null track cover makes loadCoverArt fall back to
        // the station artwork.
        if (mainActivity.currentRadio != null) {
            if (hasRadioList()) {
                updatePlayState(PlaybackManager.getInstance().isPlaying());
                // Update track info
                TrackInfo.Metadata track = PlaybackManager.getInstance().getCurrentTrack();
                loadCoverArt(track != null ? track.coverUrl : null);
            }
        }
        // Check overlay mode
        if (overlayMode == 0) {
            mImageOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onResume after a pause, since the music volume may have changed while the screen
     * was away.
     */
    public void refreshSummary() {
        System.out.println("RESUMEN");
        syncVolumeBar();
    }

    /**
     * A scaleX of -1 flips each view horizontally, so the volume bar fills from the right and the
     * two speaker icons face the other way.
     */
    public void mirrorLayout() {
        // Reverse seekbar for volume control
        mSeekbar.setScaleX(-1);
        mImgVolumeMax.setScaleX(-1);
        mImgVolumeOff.setScaleX(-1);
    }

    /**
     * Takes the action suffix from a player broadcast, compared case-insensitively, and a long
     * holding the buffering percent or sleep time left, or -1 when the broadcast carried none. The
     * loading checks, the reset/buffering chain and the state chain are separate, so each action
     * runs only the branches matching its own name.
     */
    public void handleAction(String action, final long value) {
        if (action.equalsIgnoreCase(".action.ACTION_LOADING")) {
            showLoading(true);
        }
        if (action.equalsIgnoreCase(".action.ACTION_DIMINISH_LOADING")) {
            showLoading(false);
        }
        // Update track info
        if (action.equalsIgnoreCase(".action.ACTION_RESET_INFO")) {
            // Reset track info
            updateTrackInfo();
            // Init cover and bg
            loadCoverArt(null);
        } else if (action.equalsIgnoreCase(".action.ACTION_BUFFERING")) {
            // Buffering ends the loading spinner before the percent text is shown.
            showLoading(false);
            showBuffering(value);
        }
        if (action.equalsIgnoreCase(".action.ACTION_COMPLETE")) {
            // The ended state also sends a stop to the service, then restores the station's
            // default cover.
            showEndedState();
            loadCoverArt(null);
        } else if (action.equalsIgnoreCase(".action.ACTION_PAUSE")) {
            // For equalizer
            updatePlayState(false);
        } else if (action.equalsIgnoreCase(".action.ACTION_PLAY")) {
            // For equalizer
            updatePlayState(true);
        } else if (action.equalsIgnoreCase(".action.ACTION_STOP")
                || action.equalsIgnoreCase(".action.ACTION_ERROR")) {
            // For equalizer
            updatePlayState(false);
            if (mTvSleepMode != null) {
                mTvSleepMode.setVisibility(View.INVISIBLE);
            }
            // Show error message
            if (action.equalsIgnoreCase(".action.ACTION_ERROR")) {
                // An error while offline asks the user to connect; an error while online reports a
                // playback failure.
                int errorMessageId = NetworkUtils.isOnline(getActivity()) ? R.string.info_play_error : R.string.info_connect_to_play;
                showToastResource(errorMessageId);
            }
        } else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_INFO")) {
            updateTrackInfo();
        } else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_SLEEP_MODE")) {
            updateSleepMode(value);
        }
    }

    /**
     * Positive values are milliseconds left on the sleep timer, shown through formatTime; zero or
     * the -1 default hides the label and resets it to 00:00.
     */
    private void updateSleepMode(long value) {
        try {
            if (value > 0L) {
                mTvSleepMode.setVisibility(View.VISIBLE);
                mTvSleepMode.setText(formatTime(value));
            } else {
                mTvSleepMode.setVisibility(View.INVISIBLE);
                mTvSleepMode.setText("00:00");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void applyRtlLayout() {
        try {
            if (isRtlLocale()) {
                // RTL layout
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().getWindow().getDecorView() != null) {
                    getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
                mirrorLayout();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @OnClick({
            R.id.fb_play,
            R.id.btn_facebook,
            R.id.btn_twitter,
            R.id.btn_website,
            R.id.btn_instagram
    })
    @Override
    public void onClick(View v) {
        // Falls back to the repository's default radio when PlaybackManager has none, so the
        // social buttons work before the first play; each link opens through ACTION_VIEW only when
        // non-empty, otherwise the tap does nothing.
        RadioModel currentRadio = PlaybackManager.getInstance().getCurrentRadio();
        if (currentRadio == null) {
            currentRadio = radioManager.getDefaultRadio();
        }
        String name = currentRadio != null ? currentRadio.getName() : null;
        switch (v.getId()) {
            case R.id.fb_play:
                // Either toggles the running player or starts the first radio.
                togglePlayback();
                break;
            case R.id.btn_facebook: {
                String linkFb = currentRadio != null ? currentRadio.getUrlFacebook() : null;
                if (!TextUtils.isEmpty(linkFb)) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkFb)));
                break;
            }
            case R.id.btn_twitter: {
                String linkTw = currentRadio != null ? currentRadio.getUrlTwitter() : null;
                if (!TextUtils.isEmpty(linkTw)) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkTw)));
                break;
            }
            case R.id.btn_website: {
                String linkWeb = currentRadio != null ? currentRadio.getUrlWebsite() : null;
                if (!TextUtils.isEmpty(linkWeb)) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkWeb)));
                break;
            }
            case R.id.btn_instagram: {
                String linkInsta = currentRadio != null ? currentRadio.getUrlInstagram() : null;
                if (!TextUtils.isEmpty(linkInsta)) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkInsta)));
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Disable element rotation
        stopCoverRotation();
        // Unregistered before super.onDestroy and then nulled so a later registerPlayerReceiver
        // registers a fresh receiver.
        if (playerReceiver != null) {
            getActivity().unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("entro a onresume de fragmentradicombinada");
        // Reruns on every resume: it loads the configuration if still missing, or reruns
        // initPlayer to pick up playback changes made while away.
        checkConfigAndLoad();
        if (paused) {
            paused = false;
            refreshSummary();
        }
    }

    /**
     * Uses the repository's default radio, not PlaybackManager's current radio, for text, cover
     * and button visibility; each social button's layout is hidden when its link is empty.
     */
    private void updateSocialLinks() {
        try {
            RadioModel currentRadio = radioManager.getDefaultRadio();
            if (currentRadio != null) {
                // For text info
                updateTrackInfo();
                // Update cover art
                loadCoverArt(currentRadio.getArtWork(urlEndPoint));
                String linkFb = currentRadio.getUrlFacebook();
                mLayoutFb.setVisibility(TextUtils.isEmpty(linkFb) ? View.GONE : View.VISIBLE);

                String linkTw = currentRadio.getUrlTwitter();
                mLayoutTw.setVisibility(TextUtils.isEmpty(linkTw) ? View.GONE : View.VISIBLE);
                String linkWeb = currentRadio.getUrlWebsite();
                mLayoutWeb.setVisibility(TextUtils.isEmpty(linkWeb) ? View.GONE : View.VISIBLE);
                String linkInsta = currentRadio.getUrlInstagram();
                mLayoutInsta.setVisibility(TextUtils.isEmpty(linkInsta) ? View.GONE : View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills gaps in track metadata from the default radio: an empty song shows the station name
     * and an empty artist shows its tags; with no track both come from the station, and with no
     * default radio both read unknown.
     */
    public void updateTrackInfo() {
        try {
            RadioModel currentRadio = radioManager.getDefaultRadio();
            if (currentRadio != null) {
                TrackInfo.Metadata track = PlaybackManager.getInstance().getCurrentTrack();
                if (track != null) {
                    // Update track info
                    String song = track.song;
                    song = TextUtils.isEmpty(song) ? currentRadio.getName() : song;
                    String singer = track.artist;
                    singer = TextUtils.isEmpty(singer) ? currentRadio.getTags() : singer;
                    mTvSong.setText(song);
                    mTvSinger.setText(singer);
                } else {
                    mTvSong.setText(currentRadio.getName());
                    mTvSinger.setText(currentRadio.getTags());
                }
            } else {
                mTvSong.setText(R.string.title_unknown);
                mTvSinger.setText(R.string.title_unknown);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * hasActivePlayer decides whether the service already owns a player to pause or resume;
     * otherwise a new playlist is started.
     */
    private void togglePlayback() {
        if (PlaybackManager.getInstance().hasActivePlayer()) {
            sendServiceAction(".action.ACTION_TOGGLE_PLAYBACK");
        } else {
            playFirstRadio();
        }
    }

    public void playRadio(RadioModel radio) {
        try {
            // setCurrentRadio reports whether playback should start; only then is an ad provider
            // built, the interstitial offered and the play intent sent, and any exception sends a
            // stop action instead.
            boolean isStartedPlay = PlaybackManager.getInstance().setCurrentRadio(radio);
            if (isStartedPlay) {
                adProvider = createAdView();
                showAd(adsEnabled, FragmentRadioCombinada::logBannerClosed);
                // Send action play
                sendServiceAction(".action.ACTION_PLAY");
                ((XMultiRadioMainActivity) getActivity()).mLayoutSmallControl.setVisibility(View.GONE);
                System.out.println("clic aqui play");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            sendServiceAction(".action.ACTION_STOP");
        }
    }

    /**
     * Passed as the AdCallback to showAd; it only logs.
     */
    private static void logBannerClosed() {
        try {
            System.out.println("DESPUES DE CERRAR BANNER");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Offline, an active player is stopped and the user asked to connect; online with an active
     * player, nothing changes. Otherwise the list from loadData(9) becomes the playlist and its
     * first radio plays, while a null or empty list starts nothing.
     */
    public void playFirstRadio() {
        // Check connection network
        if (!NetworkUtils.isOnline(getActivity())) {
            if (PlaybackManager.getInstance().hasActivePlayer()) {
                sendServiceAction(".action.ACTION_STOP");
            }
            showToastResource(R.string.info_connect_to_play);
            return;
        }
        if (PlaybackManager.getInstance().hasActivePlayer()) {
            //Keep playing...
            return;
        }
        ArrayList<RadioModel> listData = (ArrayList<RadioModel>) radioManager.loadData(9);

        if (listData != null && listData.size() > 0) {
            // ArrayList.clone makes a shallow copy, so later changes to the list returned by
            // loadData do not alter the playlist, though the radio objects are shared.
            ArrayList<RadioModel> clone = (ArrayList<RadioModel>) listData.clone();
            PlaybackManager.getInstance().setPlaylist(clone);
            playRadio(listData.get(0));
            // Update radio title and artist
            updateTrackInfo();
        }
    }

    /**
     * Shows the ended title, clears the artist line and tells the service to stop.
     */
    public void showEndedState() {
        try {
            mTvSong.setText(R.string.info_radio_ended_title);
            mTvSinger.setText("");
            sendServiceAction(".action.ACTION_STOP");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void showLoading(boolean isLoading) {
        // The content layout is hidden in both cases, so only updatePlayState brings it back.
        // While loading, the buffering text is hidden, the spinner shown and the equalizer halted;
        // when loading ends, the buffering text shows and the spinner is hidden only if it was
        // visible.
        mLayoutContent.setVisibility(View.INVISIBLE);
        mTvBuffering.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        if (isLoading) {
            // Start loading anim
            mLoadingProgress.setVisibility(View.VISIBLE);
            mLoadingProgress.show();
            // Equalizer
            if (mEqualizer.isAnimating()) {
                mEqualizer.stopBars();
            }
        } else {
            if (mLoadingProgress.getVisibility() == View.VISIBLE) {
                mLoadingProgress.hide();
                mLoadingProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void showBuffering(long percent) {
        mTvBuffering.setVisibility(View.VISIBLE);
        mLayoutContent.setVisibility(View.INVISIBLE);
        stopCoverRotation();
        // A percent of 45 becomes the text 45% inserted into format_buffering; zero or the -1
        // default keeps the previous text, while rotation and equalizer stop either way.
        if (percent > 0) {
            // Show buffer in percent
            String message = String.format(getString(R.string.format_buffering), percent + "%");
            mTvBuffering.setText(message);
        }
        // Stop equalizer
        if (mEqualizer.isAnimating()) {
            mEqualizer.stopBars();
        }
    }

    public void updatePlayState(boolean isPlaying) {
        // The only place that makes the content layout visible again after loading or buffering.
        mLayoutContent.setVisibility(View.VISIBLE);
        mTvBuffering.setVisibility(View.INVISIBLE);
        // Update play button
        int playButtonResId = isPlaying ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp;
        mBtnPlay.setImageResource(playButtonResId);
        // For mEqualizer
        if (isPlaying) {
            mEqualizer.animateBars();
        } else {
            mEqualizer.stopBars();
        }
        // Apply rotation anim
        if (uiMode == 3 || uiMode == 6) {
            if (isPlaying) {
                startCoverRotation();
            } else {
                stopCoverRotation();
            }
        }
    }

    private void startCoverRotation() {
        try {
            if (uiMode == 3 || uiMode == 6) {
                // Start rotate cover art
                if (mImgCoverArt != null) {
                    // Any previous animation is cancelled first so two rotations never stack on
                    // the cover.
                    if (coverAnimation != null) {
                        mImgCoverArt.clearAnimation();
                        coverAnimation.cancel();
                        coverAnimation = null;
                    }
                    // Turns 6 × 360 = 2160 degrees about the view's centre over 180,000 ms (3
                    // minutes), that is two turns per minute, repeated 1000 more times.
                    coverAnimation = new RotateAnimation(0.0f, 360.0f * 6,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f) {
                        private boolean started;

                        @Override
                        public boolean getTransformation(long currentTime, Transformation outTransformation) {
                            // Pins the start time to the first frame actually drawn, so the spin
                            // begins at 0 degrees when the view first renders rather than from
                            // when the animation was started.
                            if (!started) {
                                started = true;
                                setStartTime(currentTime);
                            }
                            return super.getTransformation(currentTime, outTransformation);
                        }
                    };
                    coverAnimation.setDuration(60 * 1000 * 3);
                    coverAnimation.setRepeatCount(1000);
                    mImgCoverArt.startAnimation(coverAnimation);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void stopCoverRotation() {
        try {
            // Does nothing unless a rotation was started; clears the view's animation and cancels
            // this one.
            if (mImgCoverArt != null && coverAnimation != null) {
                mImgCoverArt.clearAnimation();
                coverAnimation.cancel();
                coverAnimation = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadCoverArt(String url) {
        try {
            // An empty URL falls back to the current radio's artwork built from urlEndPoint; if
            // that is empty too, showDefaultCover runs.
            if (TextUtils.isEmpty(url)) {
                // Keep default cover art or set default
                RadioModel currentRadio = PlaybackManager.getInstance().getCurrentRadio();
                url = currentRadio != null ? currentRadio.getArtWork(urlEndPoint) : null;
            }
            if (!TextUtils.isEmpty(url)) {
                // Set cover art
                if (uiMode == 3
                        || uiMode == 2
                        || uiMode == 5
                        || uiMode == 6) {
                    GlideImageLoader.displayImage(getActivity(), mImgCoverArt, url, circleTransform, R.drawable.ic_big_circle_img_default);
                } else {
                    GlideImageLoader.displayImage(getActivity(), mImgCoverArt, url, R.drawable.ic_big_rect_img_default);
                }
                // Only overlay mode 1 copies the cover into the background image and shows the
                // overlay over it.
                if (overlayMode == 1) {
                    // Set background cover art
                    mImageOverlay.setVisibility(View.VISIBLE);
                    GlideImageLoader.displayImage(getActivity(), mImageBg, url, bgTransform, R.drawable.background_transparent);
                }
            } else {
                showDefaultCover();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showDefaultCover() {
        // Also resets the background and hides the overlay so no stale cover stays behind; skipped
        // entirely while the cover view is unbound.
        if (mImgCoverArt != null) {
            if (uiMode == 3
                    || uiMode == 2
                    || uiMode == 5
                    || uiMode == 6) {
                mImgCoverArt.setImageResource(R.drawable.ic_big_circle_img_default);
            } else {
                mImgCoverArt.setImageResource(R.drawable.ic_big_rect_img_default);
            }
            mImageBg.setImageResource(R.drawable.background_transparent);
            mImageOverlay.setVisibility(View.GONE);
        }
    }

    private void loadConfigure() {
        // Load from db
        configModel = radioManager.getConfigureModel();
        urlEndPoint = configModel != null ? configModel.getUrlEndPoint() : null;
        apiKey = configModel != null ? configModel.getApiKey() : null;
    }

    public void registerPlayerReceiver() {
        // Guarded so repeated initPlayer calls register one receiver; the filter action is the
        // package name plus the broadcast suffix, matching the check in onReceive.
        if (playerReceiver != null) {
            return;
        }
        playerReceiver = new PlayerReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getActivity().getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
        getActivity().registerReceiver(playerReceiver, intentFilter);
    }

    /**
     * Receives player state broadcasts from the stream service
     */
    private class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    if (!TextUtils.isEmpty(action) && action.equals(getActivity().getPackageName() + ".action.ACTION_BROADCAST_PLAYER")) {
                        String key = intent.getStringExtra("KEY_ACTION");
                        if (!TextUtils.isEmpty(key)) {
                            // Update cover art
                            if (key.equalsIgnoreCase(".action.ACTION_UPDATE_COVER_ART")) {
                                String extra = intent.getStringExtra("value");
                                loadCoverArt(extra);
                            } else {
                                long extra = intent.getLongExtra("value", -1);
                                handleAction(key, extra);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void setScreenMode() {
        try {
            // Ensure flag
            PrefsHelper.setScreenMode(getActivity(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setPlayerFlag(boolean flag) {
        this.playerFlag = flag;
    }

    /**
     * With no provider the callback runs at once, so callers always get onFinish whether or not
     * an ad is shown.
     */
    public void showAd(boolean isForce, AdCallback callback) {
        if (adProvider != null) {
            adProvider.showInterstitial(getActivity(), isForce, callback);
        } else if (callback != null) {
            callback.onFinish();
        }
    }

    public AdProvider createAdView() {
        AdProvider adProvider = null;
        ConfigureModel configModel = radioManager.getConfigureModel();
        if (configModel != null) {
            String bannerId = configModel.getBannerId();
            String interstitialId = configModel.getInterstitialId();
            // An empty ad type counts as admob; admob providers are initialized with the app id at
            // once, facebook ones are not, and any other type yields null, so showAd then runs its
            // callback directly.
            String adType = !TextUtils.isEmpty(configModel.getAdType()) ? configModel.getAdType() : "admob";
            String appId = configModel.getAppId();
            AppLog.debug(TAG, "=========>bannerId=" + bannerId
                    + "==>interstitialId=" + interstitialId
                    + "==>adType=" + adType
                    + "==>app_id=" + appId);
            //Create relative to condition
            if (adType.equalsIgnoreCase("admob")) {
                AdMobProvider adMobProvider = new AdMobProvider(getActivity(), bannerId, "YOUR_ADMOB_TEST_DEVICE_ID", interstitialId);
                adMobProvider.initialize(appId);
                adProvider = adMobProvider;
            } else if (adType.equalsIgnoreCase("facebook")) {
                adProvider = new FacebookAdView(getActivity(), bannerId, interstitialId, "YOUR_FACEBOOK_TEST_DEVICE_ID");
            }
        }
        return adProvider;
    }

    public void checkConfigAndLoad() {
        // Without a configuration, the dialog stays up while loadConfig runs off the main thread,
        // and onConfigLoaded is posted back to the UI thread because its view work must run there.
        if (radioManager.getConfigureModel() == null) {
            System.out.println("entro aqui");
            showLoadingDialog();
            AppExecutors.getInstance().networkExecutor().execute(() -> {
                radioManager.loadConfig(activity);
                activity.runOnUiThread(this::onConfigLoaded);
            });
        } else {
            System.out.println("entro aca");
            initPlayer();
            applyRtlLayout();
        }
    }

    private void onConfigLoaded() {
        // Dismissed before the isAdded check so the dialog closes even when the fragment is gone.
        dismissDialog();
        // The screen may have been left while the configuration loaded.
        if (!isAdded()) return;
        initPlayer();
        applyRtlLayout();
    }

    public void showLoadingDialog() {
        showLoadingDialogResource(R.string.info_loading);
    }

    public void showLoadingDialogResource(int stringRes) {
        String message = getString(stringRes);
        showLoadingDialogText(message);
    }

    public void showLoadingDialogText(String message) {
        // The dialog is built once and reused; each call only replaces its message and shows it if
        // hidden.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(getActivity());
            loadingDialog.setContentView(R.layout.dialog_loading);
        }
        if (loadingDialog != null) {
            TextView mTvMessage = loadingDialog.findViewById(R.id.tv_message);
            mTvMessage.setText(message);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    public void dismissDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The suffix is prefixed with the package name, so the service receives actions such as the
     * package name followed by .action.ACTION_PLAY; failures to start the service are printed and
     * ignored.
     */
    public void sendServiceAction(String action) {
        try {
            Intent intent = new Intent(getActivity(), YPYStreamService.class);
            intent.setAction(getActivity().getPackageName() + action);
            getActivity().startService(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
