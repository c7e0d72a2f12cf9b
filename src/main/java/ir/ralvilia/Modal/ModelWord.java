/*
 * Immutable holder for one word row: the four strings are set once in the constructor and only
 * read back through getters, with no setters and no checks, so a null passed in is returned as it
 * is.
 */
package ir.ralvilia.Modal;

/**
 * One word of a category: id, the category's title (session), picture and the English word, which
 * is the card's title.
 */
public class ModelWord {

    private String id, session, image, title;

    public ModelWord(String id, String session, String image, String title) {
        this.id = id;
        this.session = session;
        this.image = image;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getSession() {
        return session;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
