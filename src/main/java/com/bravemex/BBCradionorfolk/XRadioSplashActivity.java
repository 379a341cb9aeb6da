package com.bravemex.BBCradionorfolk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.AppExecutors;
import unnamed.ConfigRepository;

/**
 * The launcher: loads the configuration off the main thread, records the app mode ("tipo_app" is
 * "1" in single-app mode) and opens the main activity of that mode.
 */
public class XRadioSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Context context = getApplicationContext();
        // Loading the configuration may use the network, so it runs off the main thread.
        AppExecutors.getInstance().networkExecutor().execute(() -> {
            ConfigRepository repository = ConfigRepository.getInstance(context);
            repository.loadConfig(context);
            boolean single = repository.isSingleAppMode();
            // The mode is written before the main activity opens; apply() writes to disk in the
            // background.
            getSharedPreferences("XRADIO", MODE_PRIVATE).edit().putString("tipo_app", single ? "1" : "0").apply();
            runOnUiThread(() -> {
                // The activity starts on the UI thread, and finish() drops the splash so Back does
                // not return to it.
                startActivity(new Intent(this, single ? XSingleRadioMainActivity.class : XMultiRadioMainActivity.class));
                finish();
            });
        });
    }
}
