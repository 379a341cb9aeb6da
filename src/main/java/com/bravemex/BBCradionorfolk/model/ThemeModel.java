/*
 * A theme: start and end gradient colours as strings and an image address; no getter reads its id
 * or name.
 */
package com.bravemex.BBCradionorfolk.model;

public class ThemeModel {

    private long id;
    private String name;
    private String gradStartColor;
    private String gradEndColor;
    private String image;

    public String getGradStartColor() {
        return gradStartColor;
    }

    public String getGradEndColor() {
        return gradEndColor;
    }

    public String getImage() {
        return image;
    }
}
