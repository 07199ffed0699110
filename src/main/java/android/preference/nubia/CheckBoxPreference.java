/*
 * Keeps a two-state preference's bound widget in step with its stored checked state. When the view
 * under android.R.id.checkbox is a compound button but not a plain CheckBox, toggles on it go
 * through the inner listener. That listener lets the change listener veto the toggle, then stores
 * the state. It then consults the click listener and, if the click is not consumed, forwards it
 * through reflection to the preference manager's tree click listener. One listener instance is
 * created per preference and reattached on every bind.
 */
package android.preference.nubia;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;

import reflect.ReflectionUtils;

public class CheckBoxPreference extends TwoStatePreference{
	
	private final CheckBoxListener listener = new CheckBoxListener();
	
	public CheckBoxPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
	}
	
	public CheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}
	
	public CheckBoxPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes){
		super(context, attrs, defStyle, defStyleRes);
	}

	/**
	 * Binds the created View and syncs the checked state of its {@link Checkable}.
	 * Compound buttons other than {@link CheckBox} get this preference's listener.
	 */
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		final View checkboxView = view.findViewById(android.R.id.checkbox);
		if (checkboxView != null && checkboxView instanceof Checkable) {
			if (checkboxView instanceof CompoundButton && !(checkboxView instanceof CheckBox)) {
				CompoundButton compoundButton = (CompoundButton) checkboxView;
				// Detaching first keeps the setChecked below from firing onCheckedChanged, which
				// would run the change listener and dispatch a click just for re-binding.
				compoundButton.setOnCheckedChangeListener(null);
			}
			((Checkable) checkboxView).setChecked(isChecked());
			if (checkboxView instanceof CompoundButton && !(checkboxView instanceof CheckBox)) {
				CompoundButton compoundButton = (CompoundButton) checkboxView;
				// Reattached only after the widget shows the stored state, so later toggles come
				// from the user.
				compoundButton.setOnCheckedChangeListener(listener);
			}
		}
	}
	
	public class CheckBoxListener implements CompoundButton.OnCheckedChangeListener{
		
		/**
		 * Set on each callback and read by dispatchTreeClick, so it must be assigned before that
		 * call.
		 */
		private PreferenceScreen screen;
		
		private PreferenceManager pm;

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// A false result vetoes the change: the widget is flipped back and the stored state is
			// left as it was.
			final boolean result = callChangeListener(isChecked);
			if(!result){
				buttonView.setChecked(!isChecked);
				return;
			}
			
			CheckBoxPreference.this.setChecked(isChecked);
			
			// With no manager the preference is not attached to a hierarchy, so only the stored
			// state changes.
			pm = getPreferenceManager();
			if(pm == null){
				return;
			}
			// A click listener that returns true consumes the event, and the tree dispatch is
			// skipped.
			if (getOnPreferenceClickListener() != null
                    && getOnPreferenceClickListener().onPreferenceClick(CheckBoxPreference.this)) {
                return;
            }
			// The screen is fetched reflectively; the tree click is dispatched only when it is
			// non-null.
			screen = (PreferenceScreen)ReflectionUtils.invokeMethod(getPreferenceManager(), "getPreferenceScreen", true, false);
			if (screen != null) {
	            dispatchTreeClick();
	        }
		}
		
		// Forwards the click to the preference manager's hidden tree click listener via reflection.
		private void dispatchTreeClick(){
				// The tree listener is looked up reflectively, and onPreferenceTreeClick is
				// matched by its PreferenceScreen and Preference parameter types.
				Object tree = ReflectionUtils.invokeMethod(getPreferenceManager(), "getOnPreferenceTreeClickListener", true, false);
				if(tree != null){
					ReflectionUtils.invokeMethodWithArgs(tree, "onPreferenceTreeClick", false, false,
							new Object[]{screen, CheckBoxPreference.this}, PreferenceScreen.class, Preference.class);
				}
		}
		
	}
	
}
