/*
 * Reads one serialized RepairAdd from the launching intent and copies seven of its fields into the
 * text views of the success layout. Title and layout are set before the extra is read, so the
 * screen still appears when the extra is missing.
 */
package cn.dradaria.nubiashop.ui.service;

import android.os.Bundle;
import android.widget.TextView;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.RepairAdd;

/**
 * Shown after a repair appointment was booked. It reads the booked appointment from the "zz" extra
 * (filled by RepairAppointMentActivity or RepairDescriptionActivity) and shows it back.
 */
public class RepairAppointSuccessActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_appoint_success);
        setTitle(R.string.pre_repair);
        RepairAdd repairAdd = (RepairAdd) getIntent().getSerializableExtra("zz");
        // With no appointment in the intent, each text view keeps whatever the layout gives it.
        if (repairAdd == null) {
            return;
        }
        ((TextView) findViewById(R.id.order_id)).setText(repairAdd.getId());
        ((TextView) findViewById(R.id.type)).setText(repairAdd.getTypeName());
        ((TextView) findViewById(R.id.center_name)).setText(repairAdd.getCenterName());
        ((TextView) findViewById(R.id.center_address)).setText(repairAdd.getCenterAddress());
        ((TextView) findViewById(R.id.mobile_num)).setText(repairAdd.getMobileNum());
        ((TextView) findViewById(R.id.commit_time)).setText(repairAdd.getCommitTime());
        ((TextView) findViewById(R.id.description)).setText(repairAdd.getDescription());
    }
}
