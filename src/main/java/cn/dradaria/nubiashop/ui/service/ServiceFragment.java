package cn.dradaria.nubiashop.ui.service;

import app.endpoint.ShopEndpoints;

/**
 * The service tab of ShopMainActivity: the shop's service page in a DiscoverFragment, the same page
 * MainActivity shows in its five-tab service position.
 */
public class ServiceFragment extends DiscoverFragment {

    public static ServiceFragment newInstance() {
        ServiceFragment fragment = new ServiceFragment();
        fragment.setUrl(ShopEndpoints.getMobileBaseUrl() + ShopEndpoints.getServiceUrl());
        return fragment;
    }
}
