package com.bravemex.BBCradionorfolk.ypylibs.model;

/**
 * An item with an id that the user can mark as a favourite. Two items of the same class are equal
 * when their ids are, so a copy read back from storage matches the item shown in a list.
 */
public abstract class Favoritable {

    protected long id;
    /**
     * Transient, so the favourite mark is not serialized with the item.
     */
    private transient boolean favorite;

    public long getId() {
        return id;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public boolean equals(Object other) {
        // The class check keeps a radio and a country with the same id from being equal.
        return other != null && other.getClass() == getClass() && ((Favoritable) other).id == id;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: the same id gives the same hash.
        return Long.hashCode(id);
    }
}
