/*
 * One text line; only selected changes after construction, so the highlight can move from line to
 * line.
 */
package ir.ralvilia.Modal;

/**
 * One line of a lesson's text, shown from its second of the audio on; selected while it plays.
 */
public class ModelText {

    /**
     * second is kept as a String, so a caller must parse it before comparing it with a playback
     * position.
     */
    private String id, text, second;
    private boolean selected;

    public ModelText(String id, String text, String second, boolean selected) {
        this.id = id;
        this.text = text;
        this.second = second;
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public String getSecond() {
        return second;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
