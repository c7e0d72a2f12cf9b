/*
 * Immutable holder; the getters return title, text and date exactly as passed, with the date kept
 * as plain text.
 */
package ir.ralvilia.Modal;

/**
 * One notification message: title, text and the date it was sent.
 */
public class ModelMessages {

    private String id, title, text, date;

    public ModelMessages(String id, String title, String text, String date) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }
}
