package app.pay;

/**
 * The outcome string the payment SDK returns, "resultStatus={9000};memo={...};result={...}".
 * getResult() gives the resultStatus code ("9000" paid, "8000" being processed, ...), or null
 * when the string has none.
 */
public class PayResult {
    private static final String STATUS = "resultStatus={";

    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith(STATUS) && part.endsWith("}")) {
                resultStatus = part.substring(STATUS.length(), part.length() - 1);
            }
        }
    }

    public String getResult() {
        return resultStatus;
    }
}
