/*
 * Immutable row for EshterakAdapter, built by ActivityPay from one season; price is an int, so it
 * holds whole units only.
 */
package ir.ralvilia.Modal;

/**
 * One subscription (a season for sale): title, description, price in toman and whether it is
 * already paid for.
 */
public class ModelEshterak {

    private String title, desc;
    private int price;
    private boolean pay;

    public ModelEshterak(String title, String desc, int price, boolean pay) {
        this.title = title;
        this.desc = desc;
        this.price = price;
        this.pay = pay;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Returns the paid flag given to the constructor; nothing changes it later.
     */
    public boolean IsPay() {
        return pay;
    }
}
