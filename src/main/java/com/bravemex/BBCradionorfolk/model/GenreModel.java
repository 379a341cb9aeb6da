package com.bravemex.BBCradionorfolk.model;

/** A radio category, cached by ConfigRepository under key 3. */
public class GenreModel {

    private long id;
    private String name;
}
