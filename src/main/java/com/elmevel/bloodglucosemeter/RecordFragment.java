/*
 * Lets the user type in a blood glucose reading and save it with a measure type, a feel and a
 * memo. onCreate gets the DAO and onCreateView inflates the layout, then initViews wires the
 * widgets and refills the form from SettingsStore. onActivityCreated registers a receiver for the
 * extra-measure broadcast, and onDestroy unregisters it. saveRecord turns the shown type label and
 * the checked feel button into numeric codes and sends the write to a background executor. It then
 * writes the choices back to SettingsStore, so the next entry starts with the same type, feel and
 * memo.
 */
package com.elmevel.bloodglucosemeter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elmevel.bloodglucosemeter.measurement.BloodGlucoseDao;
import com.elmevel.bloodglucosemeter.util.BleFormatter;
import com.elmevel.login_sdk.util.ExecutorServiceUtil;

public class RecordFragment extends BaseFragment implements View.OnClickListener {
	
	private Button saveButton;
	TextView unitLabel;
	EditText valueInput;
	EditText noteInput;
	RadioGroup feelGroup;
	private LinearLayout typeLayout;
	TextView typeText;
	
	BloodGlucoseDao dataStore;
	private BroadcastReceiver measureReceiver = new MeasureReceiver(this);

	/**
	 * Stores the entered value in the background and remembers the chosen
	 * measure type, feel and memo for the next entry.
	 */
	static void saveRecord(RecordFragment fragment) {
		// Both the type label and the value must be non-empty; otherwise only the "empty" toast is
		// shown and nothing is stored or remembered.
		if (!TextUtils.isEmpty(fragment.typeText.getText().toString())
				&& !TextUtils.isEmpty(fragment.valueInput.getText().toString())) {
			int unit = SettingsStore.getInstance(fragment.context).getUnit();
			long time = System.currentTimeMillis();
			String typeStr = fragment.typeText.getText().toString();
			int type;
			// Maps the shown label to a type code: 0 before meal, 1 after meal, 2 none, and 0 when
			// nothing matches. A check passes when the label text is a suffix of the resource
			// string, so an exact match also counts.
			if (!fragment.getString(R.string.diet_before).endsWith(typeStr)) {
				if (fragment.getString(R.string.diet_after).endsWith(typeStr)) {
					type = 1;
				} else if (fragment.getString(R.string.diet_none).endsWith(typeStr)) {
					type = 2;
				} else {
					type = 0;
				}
			} else {
				type = 0;
			}
			// Float.parseFloat throws on text that is not a number. The field is only editable
			// when DeviceMode.mode is 2.
			float value = Float.parseFloat(fragment.valueInput.getText().toString());
			// The level is derived from the type code, the value and the unit, so all three must
			// already be settled at this point.
			int level = BleFormatter.getLevel(type, value, unit);
			int feel;
			// Feel codes 0 to 5 follow the order normal, tired, dizzy, thirsty, hungry, sweaty,
			// which is the same order getStatusDrawable in ShowFragment uses. No checked button
			// (id -1) or any other id gives 0.
			switch (fragment.feelGroup.getCheckedRadioButtonId()) {
			case R.id.rb_feel_normal:
				feel = 0;
				break;
			case R.id.rb_feel_tired:
				feel = 1;
				break;
			case R.id.rb_feel_dizzy:
				feel = 2;
				break;
			case R.id.rb_feel_thirsty:
				feel = 3;
				break;
			case R.id.rb_feel_hungry:
				feel = 4;
				break;
			case R.id.rb_feel_sweaty:
				feel = 5;
				break;
			default:
				feel = 0;
				break;
			}
			String memo = fragment.noteInput.getText().toString();
			// The write runs on the shared executor, so the "saved" toast below is shown before
			// the record is actually stored.
			ExecutorServiceUtil.getInstance()
					.execute(new SaveRecordRunnable(fragment, time, type, value, level, feel, memo, unit));
			SettingsStore.getInstance(fragment.context).setMeasureMode(type);
			// The raw radio button id is remembered, not the 0 to 5 code, because initViews passes
			// the stored value straight to feelGroup.check.
			SettingsStore.getInstance(fragment.context).setFeel(fragment.feelGroup.getCheckedRadioButtonId());
			SettingsStore.getInstance(fragment.context).setMemo(memo);
			// The stored measure mode indexes R.array.measure_type, so every type code saved above
			// must be a valid index into that array.
			fragment.typeText.setText(fragment.getResources().getStringArray(R.array.measure_type)[
					SettingsStore.getInstance(fragment.context).getMeasureMode()]);
			fragment.feelGroup.check(SettingsStore.getInstance(fragment.context).getFeel());
			fragment.noteInput.setText(SettingsStore.getInstance(fragment.context).getMemo());
			// Only the value is cleared, so type, feel and memo stay filled in for the next entry.
			fragment.valueInput.setText("");
			Toast.makeText(fragment.getActivity(), R.string.record_saved, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(fragment.getActivity(), R.string.record_empty, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected final void initViews() {
        // Unit 0 means mg/dl, as in ShowFragment's chart title. The label is switched by plain
        // text replacement, so the layout text must contain one of the two unit strings.
        int unit = SettingsStore.getInstance(context).getUnit();
        unitLabel = (TextView) rootView.findViewById(R.id.unit_label);
        String unitStr = unitLabel.getText().toString();
        if (unit == 0) {
            unitLabel.setText(unitStr.replace("mmol/l", "mg/dl"));
        } else {
            unitLabel.setText(unitStr.replace("mg/dl", "mmol/l"));
        }
		typeText = (TextView) rootView.findViewById(R.id.measure_type);
		valueInput = (EditText) rootView.findViewById(R.id.value_input);
		// Manual entry is allowed only in device mode 2; in other modes the value field stays
		// disabled.
		valueInput.setEnabled(DeviceMode.mode == 2);
		noteInput = (EditText) rootView.findViewById(R.id.note_input);
		feelGroup = (RadioGroup) rootView.findViewById(R.id.satiety_group);
		saveButton = (Button) rootView.findViewById(R.id.save_btn);
		saveButton.setOnClickListener(new RecordClickListener(this));
		typeLayout = (LinearLayout) rootView.findViewById(R.id.measure_type_layout);
		typeLayout.setOnClickListener(this);
		String[] mtypes = getResources().getStringArray(R.array.measure_type);
		// The remembered measure mode is used as an array index and must be within
		// R.array.measure_type.
		typeText.setText(mtypes[SettingsStore.getInstance(context).getMeasureMode()]);
		feelGroup.check(SettingsStore.getInstance(context).getFeel());
		noteInput.setText(SettingsStore.getInstance(context).getMemo());
	}
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The receiver is registered here and unregistered in onDestroy, so getActivity() must be
		// non-null at both points.
		IntentFilter measureIntent = new IntentFilter();
    	measureIntent.addAction("com.elmevel.bloodglucosemeter.ACTION_EXTRA_MEASURE");
    	getActivity().registerReceiver(measureReceiver, measureIntent);
	}
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.measure_type_layout:
			String[] mtypes = getResources().getStringArray(R.array.measure_type);
			// The same array is passed to the dialog and to TypeChoiceListener, so a picked
			// position refers to the same entry in both.
			new AlertDialog.Builder(context).setItems(mtypes, 
					new TypeChoiceListener(this, mtypes)).show();
			break;
		}
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The DAO is fetched before onCreateView, so it is ready before any save.
		dataStore = BloodGlucoseDao.getInstance(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.record_main, container, false);
		initViews();
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		getActivity().unregisterReceiver(measureReceiver);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

}
