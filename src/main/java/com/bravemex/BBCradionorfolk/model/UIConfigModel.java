/*
 * Layout choices per screen; XRadioListFragment uses uiGenre, where 1 or 2 mean rows and any other
 * value a two-column grid.
 */
package com.bravemex.BBCradionorfolk.model;

public class UIConfigModel {

    private boolean multiApp;
    private int uiPlayer;
    private int uiGenre;
    private int uiDetailGenre;
    private int uiSearch;

    public boolean isMultiApp() {
        return multiApp;
    }

    public int getUiPlayer() {
        return uiPlayer;
    }

    public int getUiGenre() {
        return uiGenre;
    }

    public int getUiDetailGenre() {
        return uiDetailGenre;
    }

    public int getUiSearch() {
        return uiSearch;
    }
}
