/*
 * Immutable holder filled from one item of MainActivity's films response and read by FilmAdapter;
 * every field keeps the response string as given.
 */
package ir.ralvilia.Modal;

/**
 * One film of the home screen: title, cover url, the link it opens and its type ("youtube" opens
 * in the YouTube app when installed).
 */
public class ModelFilm {

    private String title, image, link, type;

    public ModelFilm(String title, String image, String link, String type) {
        this.title = title;
        this.image = image;
        this.link = link;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getType() {
        return type;
    }
}
