package com.bravemex.BBCradionorfolk.ypylibs.activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/** An AppCompat activity whose fragments set the action bar's title. */
public class YPYFragmentActivity extends AppCompatActivity {

    public void setActionBarTitle(String title) {
        // When the theme has no action bar, the title is ignored.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(title);
    }
}
