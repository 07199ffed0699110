/*
 * Keeps a two-state preference's switch widget, found by nubia_switchWidget, in step with the
 * stored checked state. It follows the same bind pattern as the checkbox variant. Only a
 * NubiaSwitch gets the listener, which lets the change listener veto a toggle and otherwise stores
 * it, with no click dispatch.
 */
package android.preference.nubia;

import android.content.Context;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;

import cn.dradaria.commonui.R;
import cn.dradaria.commonui.widget.NubiaSwitch;

public class SwitchPreference extends TwoStatePreference{
	
	private final SwitchListener listener = new SwitchListener();
	
	public SwitchPreference(Context context, AttributeSet attrs){
		this(context, attrs, android.R.attr.switchPreferenceStyle);
	}
	
	public SwitchPreference(Context context, AttributeSet attrs, int defStyle){
		this(context, attrs, defStyle, 0);
	}
	
	public SwitchPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes){
		super(context, attrs, defStyle, defStyleRes);
	}
	
	/**
	 * Binds the created View and syncs the checked state of its {@link Checkable}.
	 * A {@link NubiaSwitch} gets this preference's listener.
	 */
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		final View checkboxView = view.findViewById(R.id.nubia_switchWidget);
		if (checkboxView != null && checkboxView instanceof Checkable) {
			if (checkboxView instanceof NubiaSwitch) {
				final NubiaSwitch nrs = (NubiaSwitch)checkboxView;
				// Detached so that syncing the switch to the stored state does not call the change
				// listener.
				nrs.setOnCheckedChangeListener(null);
			}
			((Checkable) checkboxView).setChecked(isChecked());
			if (checkboxView instanceof NubiaSwitch) {
				final NubiaSwitch nrs = (NubiaSwitch)checkboxView;
				// Reattached once the displayed state matches isChecked().
				nrs.setOnCheckedChangeListener(listener);
			}
		}
	}
	
	private class SwitchListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// On a veto the switch is reverted and the stored value is left untouched.
			boolean result = callChangeListener(isChecked);
			if(!result){
				buttonView.setChecked(!isChecked);
				return;
			}
			// Storing the accepted value keeps the preference and the switch in agreement.
			SwitchPreference.this.setChecked(isChecked);
		}
	}

}
