/*
 * Shows a grid of medal images built from a MedalInfoList, which arrives as the "data_key"
 * argument or is replaced later through setMedalInfo. A medal uses its lit image when received
 * equals 1 and its grey image otherwise, each loaded through ImageCacheManager. The root view is
 * cached across view recreation: it is detached from its old parent before reuse and again in
 * onDestroyView.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.MedalInfoList;
import cn.dradaria.nubiashop.gson.MedalPictureItem;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;

public class MyMedalFragmet extends Fragment {

    private View rootView;
    private GridLayout medalGrid;
    private LayoutInflater inflater;
    private MedalInfoList medalInfo;

    /**
     * Storing the data in the arguments lets onCreate read it back when the fragment is recreated.
     */
    public static final MyMedalFragmet newInstance(MedalInfoList medalInfoList) {
        MyMedalFragmet fragment = new MyMedalFragmet();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data_key", medalInfoList);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Clears the grid, then adds one inflated medal_layout per medal in list order, so repeated
     * calls do not duplicate items.
     */
    private void renderMedals() {
        if (medalGrid != null) {
            medalGrid.removeAllViews();
        }
        for (MedalPictureItem medal : medalInfo.getMedals()) {
            View item = inflater.inflate(R.layout.medal_layout, null);
            ImageView medalImage = (ImageView)item.findViewById(R.id.medal_img);
            // Only the value 1 counts as received; any other value shows the grey image.
            if (medal.getIsReceived() == 1) {
                ImageCacheManager.getInstance().displayImage(
                        medal.getImageLight(), medalImage,
                        CommonUtils.getImageOptions(AppContext.getContext()));
            } else {
                ImageCacheManager.getInstance().displayImage(
                        medal.getImageGrey(), medalImage,
                        CommonUtils.getImageOptions(AppContext.getContext()));
            }
            medalGrid.addView(item);
        }
    }

    private View createView(LayoutInflater inflater, ViewGroup containers) {
        View view = inflater.inflate(R.layout.my_medal_layout, containers, false);
        medalGrid = (GridLayout)view.findViewById(R.id.medal_product);
        return view;
    }

    public void setMedalInfo(MedalInfoList medalInfo) {
        this.medalInfo = medalInfo;
        renderMedals();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This inflater is kept for renderMedals, which runs outside onCreateView.
        inflater = LayoutInflater.from(getActivity());
        medalInfo = (MedalInfoList)getArguments().getSerializable("data_key");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view can have only one parent, so the cached root is detached from its previous
        // container before it is returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = createView(inflater, container);
        }
        // The medals are rebuilt every time the view is created or reattached.
        renderMedals();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaching here lets the cached root be attached to a new container later.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            parent.removeView(rootView);
        }
        super.onDestroyView();
    }
}
