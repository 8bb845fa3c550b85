/*
 * Extends the envelope with a single coins count that can be both read and set.
 */
package cc.garbelix.response;

public class ExchangeResponse extends CommonResponse {
    private int coins;

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }
}
