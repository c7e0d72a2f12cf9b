/*
 * Exam question state: the constructor fixes the content, the correct option and the time, while
 * setStatus and setAnswer record the outcome once the user answers.
 */
package ir.ralvilia.Modal;

/**
 * One exam question: its audio (question), four options, the correct option (1 to 4) and the time
 * allowed. status is "null" until answered, then "correct" or "wrong"; answer is the option picked.
 */
public class ModelQuestion {

    /**
     * answer is not a constructor argument, so it stays 0 until setAnswer. Since options run from
     * 1 to 4, 0 matches none of them.
     */
    private int id, correct, time, answer;
    private String question, option1, option2, option3, option4, status;
    private boolean answered;

    public ModelQuestion(int id, String question, String option1, String option2, String option3, String option4,
                         int correct, int time, boolean answered, String status) {
        this.id = id;
        this.question = question;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.correct = correct;
        this.time = time;
        this.answered = answered;
        this.status = status;
    }

    public String getQuestion() {
        return question;
    }

    public String getOption1() {
        return option1;
    }

    public String getOption2() {
        return option2;
    }

    public String getOption3() {
        return option3;
    }

    public String getOption4() {
        return option4;
    }

    public int getCorrect() {
        return correct;
    }

    public int getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }
}
