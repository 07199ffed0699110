/*
 * Listener for address operations: one method delivers a single Address and one delivers a list,
 * while onSuccess and onError report which AddressOperationType finished.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public interface IAddressCallback {

    enum AddressOperationType {
        SET_DEFAULT, SUBMIT_ADDRESS, DELETE_ADDRESS, ADD_ADDRESS, GET_ADDRESS_INFO, GET_ADDRESS_LIST,
    }

    public void onAddressInfoCallback(Address address);

    public void onAddressListCallback(List<Address> addressList);

    public void onSuccess(AddressOperationType type);

    public void onError(AddressOperationType type, String msg);
}
