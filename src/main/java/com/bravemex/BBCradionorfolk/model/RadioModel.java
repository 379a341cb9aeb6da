/*
 * A radio station as the API lists it, with links and genre and country ids, plus the song and
 * artist now playing. Equality and the favourite flag come from Favoritable, so two copies with
 * one id are equal.
 */
package com.bravemex.BBCradionorfolk.model;

import android.content.Context;
import android.text.TextUtils;

import com.bravemex.BBCradionorfolk.ypylibs.model.Favoritable;

import java.util.ArrayList;

import unnamed.ApiClient;

public class RadioModel extends Favoritable implements Cloneable {

    private String name;
    private String tags;
    private String linkRadio;
    private String image;
    private String urlFacebook;
    private String urlTwitter;
    private String urlWebsite;
    private String urlInstagram;
    private ArrayList<Integer> genres;
    private ArrayList<Integer> countries;
    /**
     * Transient, so Gson and Java serialization skip the now-playing fields; they are filled at
     * run time through the setters.
     */
    private transient String song;
    private transient String artist;

    public String getName() {
        return name;
    }

    public String getTags() {
        return tags;
    }

    /** The address of the radio's stream. */
    public String getLinkRadio(Context context) {
        return linkRadio;
    }

    /** The artwork address, resolved against the API host when it is relative. */
    public String getArtWork(String urlEndPoint) {
        return ApiClient.resolveUrl(urlEndPoint, image);
    }

    public String getUrlFacebook() {
        return urlFacebook;
    }

    public String getUrlTwitter() {
        return urlTwitter;
    }

    public String getUrlWebsite() {
        return urlWebsite;
    }

    public String getUrlInstagram() {
        return urlInstagram;
    }

    public ArrayList<Integer> getListGenreIds() {
        return genres;
    }

    public ArrayList<Integer> getListCountriesIds() {
        return countries;
    }

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /** The playing title as "Artist - Song", or the song alone when no artist is known. */
    public String getMetaData() {
        // With artist "A" and song "S" it gives "A - S"; with an empty artist it returns the song
        // as it is, which may be null.
        return TextUtils.isEmpty(artist) ? song : artist + " - " + song;
    }

    public RadioModel cloneObject() {
        try {
            // A shallow copy: the genre and country lists are shared with the original.
            return (RadioModel) clone();
        } catch (CloneNotSupportedException error) {
            throw new IllegalStateException(error);
        }
    }
}
