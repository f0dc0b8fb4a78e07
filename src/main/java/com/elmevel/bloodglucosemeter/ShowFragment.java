/*
 * Shows stored glucose records for a chosen range as a list and a line chart, and opens a detail
 * dialog for a single record. Loading runs on ExecutorServiceUtil through runnable objects that
 * each receive this fragment and use its fields such as dataStore, rangeGroup, recordAdapter and
 * chartContainer. arrangeRecords lays the records out per day for the checked range. drawChart
 * turns them into two series, pairs them with a renderer from buildRenderer and places a new chart
 * view in chartContainer. onCreateView, onResume and becoming visible again each reload. syncMode
 * makes the next return to view also notify MainActivity once.
 */
package com.elmevel.bloodglucosemeter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elmevel.bloodglucosemeter.measurement.BloodGlucoseDao;
import com.elmevel.bloodglucosemeter.models.MeasureRecord;
import com.elmevel.bloodglucosemeter.ui.CalendarView;
import com.elmevel.bloodglucosemeter.ui.LinearLayoutForListView;
import com.elmevel.bloodglucosemeter.util.BleFormatter;
import com.elmevel.login_sdk.util.ExecutorServiceUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.achartengine.GraphicalView;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.model.XYMultipleSeriesDataset;

public class ShowFragment extends BaseFragment implements View.OnClickListener {
	
	ScrollView scrollView;
	/**RadioGroup for 7 day/week/month views*/
	RadioGroup rangeGroup;
	private RadioButton sevenDayRadio;
	private RadioButton weekRadio;
	private RadioButton monthRadio;
	/**Calendar view for day choosing*/
	CalendarView calendarView;
	private ImageButton prevButton;
	private ImageButton nextButton;
	/**Next to prev/next buttons to display chosen date*/
	private TextView dateLabel;
	TextView summaryText;
	/**List view for display single records*/
	LinearLayoutForListView recordList;
	/**List view adapter for the list view*/
	ShowRecordAdapter recordAdapter;
	/**LinearLayout as a container for charts*/
	LinearLayout chartContainer;
	
	List displayRecords;
	List cachedRecords;
	BloodGlucoseDao dataStore;
	/**
	 * Set to the creation time in onCreate.
	 */
	long lastUpdateTime;
	/**When set, the activity is notified once this fragment is shown again*/
	private boolean syncMode;

	/**
	 * Uses the same codes saveRecord writes: 0 before meal, 1 after meal, 2 none. Any other code
	 * gives an empty string.
	 */
	final String getTypeName(int type) {
		String typeName = getString(R.string.diet_before);
		switch (type) {
		case 0:
			typeName = getString(R.string.diet_before);
			break;
		case 1:
			typeName = getString(R.string.diet_after);
			break;
		case 2:
			typeName = getString(R.string.diet_none);
			break;
		default:
			typeName = "";
			break;
		}
		return typeName;
	}

	/**
	 * Arranges the records for the selected range: the seven day view is padded
	 * to seven entries, the week and month views get one entry per day with an
	 * empty record where no measurement exists.
	 */
	static List arrangeRecords(ShowFragment fragment, List list, long time) {
		// The layout depends on the checked range button. If none of the three is checked, the
		// result is an empty list.
		int checkedId = fragment.rangeGroup.getCheckedRadioButtonId();
		List arranged = new ArrayList<>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
		switch (checkedId) {
		case R.id.show_sevenday:
			// The seven-day view pads the passed list itself with empty records and returns that
			// same list. A list with seven or more entries is returned unchanged.
			if (list.size() < 7) {
				for (int size = list.size(); size < 7; size++) {
					list.add(new MeasureRecord());
				}
			}
			return list;
		case R.id.show_week: {
			// A week with no records still yields seven empty entries, so the list and chart
			// always have a slot for each day.
			if (list.size() == 0) {
				for (int i = 0; i < 7; i++) {
					arranged.add(new MeasureRecord());
				}
				return arranged;
			}
			// Monday to Saturday first, Sunday ends the week
			Calendar calendar = new GregorianCalendar();
			// With Monday as the first day, setting DAY_OF_WEEK moves within the week that
			// contains time.
			calendar.setFirstDayOfWeek(Calendar.MONDAY);
			calendar.setTime(new Date(time));
			for (int day = Calendar.MONDAY; day <= Calendar.SATURDAY; day++) {
				calendar.set(Calendar.DAY_OF_WEEK, day);
				int size = list.size();
				boolean found = false;
				// Days are compared as yyyy/MM/dd strings in the default time zone, so the time of
				// day is ignored. Only the first matching record of a day is used.
				for (int i = 0; i < size; i++) {
					if (format.format(calendar.getTime())
							.equals(format.format(new Date(((MeasureRecord) list.get(i)).time)))) {
						arranged.add((MeasureRecord) list.get(i));
						found = true;
						break;
					}
				}
				if (!found) {
					arranged.add(new MeasureRecord());
				}
			}
			// With Monday first, Sunday is the last day of the same week, so it is handled after
			// the loop. The result is always seven entries in order Monday to Sunday. For example,
			// a time on a Wednesday gives that week's Monday first and the following Sunday last.
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			int size = list.size();
			boolean found = false;
			for (int i = 0; i < size; i++) {
				if (format.format(calendar.getTime())
						.equals(format.format(new Date(((MeasureRecord) list.get(i)).time)))) {
					arranged.add((MeasureRecord) list.get(i));
					found = true;
					break;
				}
			}
			if (!found) {
				arranged.add(new MeasureRecord());
			}
			break;
		}
		case R.id.show_month: {
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(new Date(time));
			// The month view gives one entry per day from 1 to the month's real length, for
			// example 30 entries for a 30-day month. An empty input therefore gives all-empty
			// entries without a special case.
			for (int day = 1; day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
				calendar.set(Calendar.DAY_OF_MONTH, day);
				int size = list.size();
				boolean found = false;
				for (int i = 0; i < size; i++) {
					if (format.format(calendar.getTime())
							.equals(format.format(new Date(((MeasureRecord) list.get(i)).time)))) {
						arranged.add((MeasureRecord) list.get(i));
						found = true;
						break;
					}
				}
				if (!found) {
					arranged.add(new MeasureRecord());
				}
			}
			break;
		}
		default:
			break;
		}
		return arranged;
	}

	public void changeGraphView(int mode, List xValue, List yValue, boolean drawAll) {
	}

	/**
	 * Sets up a renderer whose x axis runs from 0 to range and whose y axis runs from 0 to
	 * rangeMax. It has one series renderer per entry in colors, which is the count drawChart
	 * checks against.
	 */
	final org.achartengine.renderer.XYMultipleSeriesRenderer buildRenderer(Context context, 
    		int range, int rangeMax) {
        new org.achartengine.renderer.XYMultipleSeriesRenderer();
        // The second series only gets the default color
        int[] colors = new int[2];
        colors[0] = this.context.getResources().getColor(R.color.normal_range_color);
        org.achartengine.chart.PointStyle[] styles = new org.achartengine.chart.PointStyle[] { 
        		org.achartengine.chart.PointStyle.CIRCLE, 
        		org.achartengine.chart.PointStyle.CIRCLE};
        org.achartengine.renderer.XYMultipleSeriesRenderer renderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();
        renderer.e((float) BleFormatter.dpToPx(this.context, 20));
        renderer.a((float) BleFormatter.dpToPx(this.context, 20));
        renderer.b((float)BleFormatter.dpToPx(this.context, 20));
        renderer.c((float)BleFormatter.dpToPx(this.context, 20));
        renderer.f((float)BleFormatter.dpToPx(this.context, 5));
        renderer.setMargins(new int[] { BleFormatter.dpToPx(this.context, 20), BleFormatter.dpToPx(this.context, 50),
                BleFormatter.dpToPx(this.context, 30), BleFormatter.dpToPx(this.context, 2)});
        // Both series get circle points. The count here must match the dataset's series count, or
        // drawChart throws.
        int length = colors.length;
        for (int i = 0; i < length; i++) {
            org.achartengine.renderer.XYSeriesRenderer r = new org.achartengine.renderer.XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setPointStyle(styles[i]);
            renderer.addSeriesRenderer(r);
        }
        renderer.a("");
	    renderer.b("");
	    renderer.c("");
        renderer.setXAxisMin(0.0);
	    renderer.setXAxisMax(range);
	    renderer.setYAxisMin(0.0);
	    renderer.setYAxisMax(rangeMax);
        renderer.h();
        renderer.l();
        renderer.f((float)BleFormatter.dpToPx(this.context, 5));
        renderer.U();
        renderer.s();
        renderer.a(Paint.Align.RIGHT);
        renderer.b(Paint.Align.RIGHT);
        renderer.G();
        renderer.e((float)BleFormatter.dpToPx(context, 18));
        renderer.a((float)BleFormatter.dpToPx(context, 18));
        renderer.b((float)BleFormatter.dpToPx(context, 18));
        renderer.c((float)BleFormatter.dpToPx(context, 18));
        renderer.setMargins(new int[] {BleFormatter.dpToPx(context, 18), BleFormatter.dpToPx(context, 50),
		          BleFormatter.dpToPx(context, 30), BleFormatter.dpToPx(context, 2)});
        renderer.ab();
        renderer.ae();
        renderer.l(Color.argb(0, 255, 0, 0));
        renderer.e();
        renderer.g();
        int num = renderer.getSeriesRendererCount();
	    for (int i=0;i<num;i++) {
		    org.achartengine.renderer.XYSeriesRenderer img = (org.achartengine.renderer.XYSeriesRenderer) renderer.getSeriesRendererAt(i);
		    img.q();
		    img.m();
	    }
	    
        // Label every day for a week, every fifth day for longer ranges
        int step = 1;
        switch (range) {
        case 7:
        	step = 1;
        	break;
        case 28:
        case 29:
        case 30:
        case 31:
        	step = 5;
        	break;
        default:
        	break;
        }
        // Any range above 20 uses a step of 5, not only 28 to 31. For example, range 7 labels 0 to
        // 7, while range 30 labels 0, 5, 10 and so on up to 30.
        if (range > 20) step = 5;
        // Labels run from 0 up to and including range.
        for (int i=0;i<range + 1;i++) {
        	if (i%step == 0) renderer.addXTextLabel(i, i + "");
        }
        return renderer;
    }

	/**
	 * Rebuilds the chart from the given records, converting to mmol/l when
	 * that unit is chosen. Records without a value are left out of the line.
	 */
	static void drawChart(ShowFragment fragment, int range, int rangeMax, List list) {
		// Series 0 puts the records at x = 1 to size with their glucose values. Series 1 is size
		// points all at (0, 0), so the dataset always has the two series that types and the
		// renderer expect.
		int unit = SettingsStore.getInstance(fragment.context).getUnit();
		String[] titles = { fragment.getString(R.string.chart_title) + (unit == 0 ? "(mg/dl)" : "(mmol/l)"), "" };
		String[] types = { "Line", "Line" };
		int size = list.size();
		List xValues = new ArrayList<>();
		List yValues = new ArrayList<>();
		for (int series = 0; series < 2; series++) {
			double[] xs = new double[size];
			for (int i = 0; i < size; i++) {
				if (series == 0) {
					xs[i] = i + 1;
				} else {
					xs[i] = 0.0;
				}
			}
			xValues.add(xs);
		}
		DecimalFormat format = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		double[] values = new double[size];
		for (int i = 0; i < size; i++) {
			// A glucose of 0 marks an empty padding record from arrangeRecords.
			if (((MeasureRecord) list.get(i)).glucose == 0.0F) {
				values[i] = Double.MAX_VALUE;
			} else {
				// For mmol/l the stored mg/dl value is divided by 18 and rounded to one decimal by
				// formatting and parsing back; for example 126 gives 7.0 and 100 gives 5.6.
				// Locale.US keeps the decimal point a period, which Float.parseFloat needs.
				values[i] = unit == 0 ? ((MeasureRecord) list.get(i)).glucose
						: Float.parseFloat(format.format(((MeasureRecord) list.get(i)).glucose / 18.0F));
			}
		}
		yValues.add(values);
		double[] zeros = new double[size];
		for (int i = 0; i < size; i++) {
			zeros[i] = 0.0;
		}
		yValues.add(zeros);
		// The old chart view is removed first, so each redraw leaves exactly one chart in the
		// container.
		fragment.chartContainer.removeAllViews();
		Context context = fragment.context;
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		fragment.addXYSeries(dataset, titles, xValues, yValues, 0);
		org.achartengine.renderer.XYMultipleSeriesRenderer renderer = fragment.buildRenderer(fragment.context, range, rangeMax);
		// Both checks hold as long as titles, types and colors each have two entries. Changing any
		// one of them alone makes drawChart throw.
		if (renderer == null || dataset.getSeriesCount() != types.length) {
			throw new IllegalArgumentException("Dataset, renderer and types should be not null and the datasets series count should be equal to the types length");
		}
		if (renderer == null || dataset.getSeriesCount() != renderer.getSeriesRendererCount()) {
			throw new IllegalArgumentException("Dataset and renderer should be not null and should have the same number of series");
		}
		CombinedXYChart chart = new CombinedXYChart(dataset, renderer, types);
		GraphicalView chartView = new GraphicalView(context, chart);
		fragment.chartContainer.addView(chartView);
	}

	static void showRecordDialog(ShowFragment fragment, MeasureRecord record) {
		// The value is shown raw in mg/dl, or divided by 18 with one decimal in mmol/l. Here the
		// DecimalFormat uses the default locale and is not parsed back. The mode is shown through
		// getTypeName and the mood through getStatusName.
		int unit = SettingsStore.getInstance(fragment.context).getUnit();
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
		builder.setMessage(fragment.getString(R.string.record_type_label) + " " + fragment.getTypeName(record.mode) + "\n"
				+ (unit == 0 ? fragment.getString(R.string.record_value_label).replace("mmol/l", "mg/dl")
						: fragment.getString(R.string.record_value_label).replace("mg/dl", "mmol/l")) + " "
				+ (unit == 0 ? String.valueOf(record.glucose) : new DecimalFormat("0.0").format(record.glucose / 18.0F)) + "\n"
				+ fragment.getString(R.string.record_feel_label) + " : " + fragment.getStatusName(record.mood) + "\n"
				+ fragment.getString(R.string.record_memo_label) + " : " + record.note);
		AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Index 0 gives the normal icon and 1 the abnormal one. Any other index returns null, so
	 * callers must allow a missing drawable.
	 */
	static Drawable getIndicatorDrawable(ShowFragment fragment, int index) {
		Drawable drawable = fragment.getResources().getDrawable(R.drawable.ic_level_abnormal);
		switch (index) {
		case 0:
			drawable = fragment.getResources().getDrawable(R.drawable.ic_level_normal);
			break;
		case 1:
			drawable = fragment.getResources().getDrawable(R.drawable.ic_level_abnormal);
			break;
		default:
			drawable = null;
			break;
		}
		return drawable;
	}
	
	/**
	 * Codes 0 to 5 map to fixed strings; any other code gives an empty string.
	 */
	final String getStatusName(int status) {
		String statusStr = getString(R.string.measuring_status_normal);
		switch (status) {
		case 0:
			statusStr = getString(R.string.measuring_status_normal);
			break;
		case 1:
			statusStr = getString(R.string.meas_fail);
			break;
		case 2:
			statusStr = getString(R.string.measuring_status_failed);
			break;
		case 3:
			statusStr = getString(R.string.meas_fail_desc_detect);
			break;
		case 4:
			statusStr = getString(R.string.meas_fail_desc_vol);
			break;
		case 5:
			statusStr = getString(R.string.measuring_status_busy);
			break;
		default:
			statusStr = "";
			break;
		}
		return statusStr;
	}
	final void loadRecords() {
		ExecutorServiceUtil.getInstance().execute(new ShowLoadRunnable(this));
	}

	/**
	 * Codes 0 to 5 follow the feel order saveRecord writes; any other code returns null.
	 */
	static Drawable getStatusDrawable(ShowFragment fragment, int status) {
		Drawable drawable = fragment.getResources().getDrawable(R.drawable.ic_feel_normal);
		switch (status) {
		case 0:
			drawable = fragment.getResources().getDrawable(R.drawable.ic_feel_normal);
			break;
		case 1:
			drawable = fragment.getResources().getDrawable(R.drawable.ic_feel_tired);
			break;
		case 2:
			drawable = fragment.getResources().getDrawable(R.drawable.ic_feel_dizzy);
			break;
		case 3:
			drawable = fragment.getResources().getDrawable(R.drawable.ic_feel_thirsty);
			break;
		case 4:
			drawable = fragment.getResources().getDrawable(R.drawable.ic_feel_hungry);
			break;
		case 5:
			drawable = fragment.getResources().getDrawable(R.drawable.ic_feel_sweaty);
			break;
		default:
			drawable = null;
			break;
		}
		return drawable;
	}
	
	/**
	 * For each title i, the arrays xList[i] and yList[i] are paired element by element. Both lists
	 * must hold double[] entries, and the x array's length sets the point count, so the y array
	 * must be at least as long.
	 */
	public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles, List xList, List yList, int scale) {
        int length = titles.length;
        for (int i = 0; i < length; i++) {
          org.achartengine.model.XYSeries series = new org.achartengine.model.XYSeries(titles[i], scale);
          double[] xV = (double[]) xList.get(i);
          double[] yV = (double[]) yList.get(i);
          int seriesLength = xV.length;
          for (int k = 0; k < seriesLength; k++) {
        	  series.add(xV[k], yV[k]);
          }
          dataset.addSeries(series);
        }
    }
	private void updateDateLabel() {
		// getDateString must have at least two parts separated by '-'. For "Y-M" the label shows
		// M, the month text, Y, then the year text.
		String[] dateStr = calendarView.getDateString().split("-");
		dateLabel.setText(dateStr[1] + getString(R.string.month) + dateStr[0] + getString(R.string.year));
	}

	static void loadSevenDayRecords(ShowFragment fragment) {
		ExecutorServiceUtil.getInstance().execute(new ShowDailyLoader(fragment));
	}

	static void loadWeekRecords(ShowFragment fragment) {
		ExecutorServiceUtil.getInstance().execute(new ShowWeeklyLoader(fragment));
	}

	static void loadMonthRecords(ShowFragment fragment) {
		ExecutorServiceUtil.getInstance().execute(new ShowMonthlyLoader(fragment));
	}

	@Override
	protected final void initViews() {
		scrollView = (ScrollView) rootView.findViewById(R.id.show_scroll_view);
		
		recordList = (LinearLayoutForListView) rootView.findViewById(R.id.rec_data_list);
		// The empty view takes over the list area when the adapter has no records.
		recordList.setEmptyView(rootView.findViewById(android.R.id.empty));
		recordAdapter = new ShowRecordAdapter(this);
		recordList.setAdapter(recordAdapter, BleFormatter.dpToPx(this.context, 5));
		recordList.setOnItemClickListener(new ShowItemClickListener(this));
		
		chartContainer = (LinearLayout) rootView.findViewById(R.id.rec_chart);
		
		rootView.findViewById(R.id.show_calendar);

		prevButton = (ImageButton) rootView.findViewById(R.id.date_prev);
		nextButton = (ImageButton) rootView.findViewById(R.id.date_next);
		dateLabel = (TextView) rootView.findViewById(R.id.chosen_date);
		summaryText = (TextView) rootView.findViewById(R.id.chosen_summary);
		
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
        calendarView = (CalendarView) rootView.findViewById(R.id.show_calendar);
        calendarView.getDateString();
        // calendarView must be assigned before this call, because updateDateLabel reads it.
        updateDateLabel();
        calendarView.setOnDatePickedListener(new DatePickedListener(this));
        
        // arrangeRecords reads this group's checked id, so the range buttons must be its children
        // in record_show.
        rangeGroup = (RadioGroup) rootView.findViewById(R.id.satiety_group);
        sevenDayRadio = (RadioButton) rootView.findViewById(R.id.show_sevenday);
        weekRadio = (RadioButton) rootView.findViewById(R.id.show_week);
        monthRadio = (RadioButton) rootView.findViewById(R.id.show_month);
        rangeGroup.setOnCheckedChangeListener(new ShowTypeChangeListener(this));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_prev:
			// The calendar moves first, so the label shows the month now displayed.
			calendarView.showPreviousMonth();
			updateDateLabel();
			break;
		case R.id.date_next:
			calendarView.showNextMonth();
			updateDateLabel();
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataStore = BloodGlucoseDao.getInstance(context);
		// context is read here in onCreate, so BaseFragment must have set it before this point.
		lastUpdateTime = System.currentTimeMillis();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.record_show, container, false);
		// The views are set up before loadRecords, so the background loader finds them assigned.
		initViews();
		loadRecords();
		return rootView;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden == false) {
			loadRecords();
			// The flag is cleared before notifying, so MainActivity.onSyncRecordsShown runs once
			// per setIsSyncMode(true).
			if (syncMode) {
				syncMode = false;
				if (getActivity() instanceof MainActivity) {
					((MainActivity) this.getActivity()).onSyncRecordsShown();
				}
			}
			
			ExecutorServiceUtil.getInstance().execute(new ShowHistoryLoader(this));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads on every resume, in addition to the load in onCreateView.
		loadRecords();
	}
	/**
	 * Only marks the next return to view to notify the activity; it loads nothing by itself.
	 */
	public void setIsSyncMode(boolean checkOnly) {
		this.syncMode = checkOnly;
	}
}
