/*
 * Immutable holder for one ranking row; all four values are kept as the strings passed, with no
 * parsing of hour.
 */
package ir.ralvilia.Modal;

/**
 * One user of the ranking: avatar url ("" for none), id, full name and study time.
 */
public class ModelRate {

    private String image, id, name, hour;

    public ModelRate(String image, String id, String name, String hour) {
        this.image = image;
        this.id = id;
        this.name = name;
        this.hour = hour;
    }

    public String getImage() {
        return image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
