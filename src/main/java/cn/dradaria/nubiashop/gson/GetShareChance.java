/*
 * Holds a guess link, a URL and the number of remaining chances, each stored and returned as
 * given.
 */
package cn.dradaria.nubiashop.gson;

public class GetShareChance {

    private String guesslink;

    /**
     * leftchance reads 0 until set, which is the same as having no chances left, so the two states
     * cannot be told apart.
     */
    private int leftchance;

    private String url;

    public String getGuesslink() {
        return this.guesslink;
    }

    public int getLeftchance() {
        return this.leftchance;
    }

    public String getUrl() {
        return this.url;
    }

    public void setGuesslink(String guesslink) {
        this.guesslink = guesslink;
    }

    public void setLeftchance(int leftchance) {
        this.leftchance = leftchance;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
