/*
 * Immutable record of one lesson: set once through the constructor and read through getters, with
 * no setters.
 */
package ir.ralvilia.Modal;

/**
 * One lesson of a season. Also kept as JSON (Gson) in the default preferences under "Lessons" (the
 * season's list, for the player's previous / next) and "Like" (the liked lessons), so its fields are
 * plain values.
 */
public class ModelLesson {

    /**
     * Gson writes and reads these by field name, so renaming a field leaves the value stored under
     * the old key unread and the field null after loading.
     */
    private String id, session, image, eName, pName, desc, link, conversation, grammar, exam;
    /**
     * When stored JSON lacks one of these keys, Gson leaves the boolean false.
     */
    private boolean lock, finished, userPoint;

    public ModelLesson(String id, String session, String image, String eName, String pName, String desc,
                       String link, String conversation, String grammar, String exam,
                       boolean lock, boolean finished, boolean userPoint) {
        this.id = id;
        this.session = session;
        this.image = image;
        this.eName = eName;
        this.pName = pName;
        this.desc = desc;
        this.link = link;
        this.conversation = conversation;
        this.grammar = grammar;
        this.exam = exam;
        this.lock = lock;
        this.finished = finished;
        this.userPoint = userPoint;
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

    public String getEName() {
        return eName;
    }

    public String getPName() {
        return pName;
    }

    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }

    public String getConversation() {
        return conversation;
    }

    public String getGrammar() {
        return grammar;
    }

    public String getExam() {
        return exam;
    }

    public boolean isLock() {
        return lock;
    }

    public boolean isFinished() {
        return finished;
    }
}
