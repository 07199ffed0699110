package shop.init;

import account2.ErrorMessages;

/**
 * Text for an account-server result code, for the account screens: the SDK's table
 * (account2.ErrorMessages), and the screen's own string where the table has no entry.
 */
public class ErrorMessageMapper {

    public static String toErrorMessage(int code, int fallbackRes) {
        String message = ErrorMessages.getMessage(code, null);
        if (message == null) {
            message = ShopInitializer.context.getString(fallbackRes);
        }
        return message;
    }
}
