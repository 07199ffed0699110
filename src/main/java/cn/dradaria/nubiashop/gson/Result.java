package cn.dradaria.nubiashop.gson;

/**
 * A reply that carries a single int result.
 */
public class Result {
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
