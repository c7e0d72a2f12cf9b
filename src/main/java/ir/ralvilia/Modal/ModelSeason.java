/*
 * Mutable: the constructor sets only id, title and the tab flag, and the setters add the payment
 * data once it is known.
 */
package ir.ralvilia.Modal;

/**
 * A season of lessons (ActivityConversation's tab row and the subscriptions list) or a word
 * category (CatWordAdapter): id, title and whether it is the picked tab. A season also carries its
 * price, its product id (shenase) and whether the user has paid for it.
 */
public class ModelSeason {

    private String id, title, shenase;
    private boolean active, pay;
    private int price;

    /**
     * price starts at 0, pay at false and shenase at null until their setters run; a category
     * built by MainActivity keeps these defaults.
     */
    public ModelSeason(String id, String title, boolean active) {
        this.id = id;
        this.title = title;
        this.active = active;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Nothing here keeps a single season active, so a caller that moves the pick must clear the
     * other seasons itself.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isPay() {
        return pay;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }

    public void setShenase(String shenase) {
        this.shenase = shenase;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
