/*
 * Holds one purchasable spec: id, type, icon, description, a price string, coins, durationtype and
 * duration, keysperday, a costPerday string and a double savemoney. id, type, icon, description,
 * price, coins and duration have setters; durationtype, keysperday, costPerday and savemoney can
 * only be read.
 */
package cc.garbelix.response;

import java.io.Serializable;

public class UserVipSpec implements Serializable {
    private int id;
    private int type;
    private String icon;
    private String description;
    /**
     * price is a String, like costPerday, so it is shown as given and must be parsed before any
     * arithmetic.
     */
    private String price;
    private int coins;
    /**
     * No setter and no named values here, so how duration is measured depends on the code that
     * reads this pair.
     */
    private int durationtype;
    private int duration;
    private int keysperday;
    private String costPerday;
    private double savemoney;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getDurationtype() {
        return durationtype;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getKeysperday() {
        return keysperday;
    }

    public String getCostPerday() {
        return costPerday;
    }

    public double getSavemoney() {
        return savemoney;
    }
}
