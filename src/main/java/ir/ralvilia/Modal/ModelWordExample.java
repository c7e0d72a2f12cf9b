/*
 * Holds one example sentence with its two audio sources and its texts, plus three flags that
 * callers change while the example is on screen. The strings are fixed at construction. playing1,
 * playing2 and finished are the only mutable state and change only through their setters. Nothing
 * here stops both playing flags from being true at once.
 */
package ir.ralvilia.Modal;

/**
 * One example sentence of a word: official (voice1) and unofficial (voice2) audio, the English
 * sentence and its Persian translation, which shows once an audio has played to the end (finished).
 */
public class ModelWordExample {

    /**
     * id and wordId are stored but have no getter, so only code inside this class can read them.
     */
    private String id, wordId, voice1, voice2, english, persian;
    private boolean playing1, playing2, finished;

    public ModelWordExample(String id, String wordId, String voice1, String voice2, String english, String persian,
                            boolean playing1, boolean playing2, boolean finished) {
        this.id = id;
        this.wordId = wordId;
        this.voice1 = voice1;
        this.voice2 = voice2;
        this.english = english;
        this.persian = persian;
        this.playing1 = playing1;
        this.playing2 = playing2;
        this.finished = finished;
    }

    public String getVoice1() {
        return voice1;
    }

    public String getVoice2() {
        return voice2;
    }

    public String getEnglish() {
        return english;
    }

    public String getPersian() {
        return persian;
    }

    public boolean isPlaying1() {
        return playing1;
    }

    public void setPlaying1(boolean playing1) {
        this.playing1 = playing1;
    }

    public boolean isPlaying2() {
        return playing2;
    }

    public void setPlaying2(boolean playing2) {
        this.playing2 = playing2;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
