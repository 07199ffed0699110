/*
 * Order-creation listener with separate notices for price changes, checkout and submit, where
 * submit carries an OrderResult. One error method takes the operation type, a message and an int
 * code.
 */
package cn.dradaria.nubiashop.model;

public interface ICreateOrderCallback {

    enum CreateOrderOperationType {
        CHANGE_ORDER_AMOUNT, CHECKOUT_ORDER, SUBMIT_ORDER,
    }

    public void onPriceShowChange();

    public void onCheckoutSuccess();

    public void onSubmitSuccess(OrderResult orderResult);

    public void onError(CreateOrderOperationType type, String msg, int code);
}
