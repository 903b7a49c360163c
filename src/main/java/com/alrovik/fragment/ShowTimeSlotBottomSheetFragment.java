/*
 * Builds a bottom-sheet list of pickable time slots. One factory passes a TimeSlots object as JSON
 * whose today, tomorrow and day-after-tomorrow fields are comma-separated times. The other passes
 * a comma-separated times string for reservations. onCreateView turns these into TimeSlot rows in
 * display order, and onViewCreated binds them to a ShowTimeAdapter along with the previously
 * selected slot. A tap hands the chosen TimeSlot to the DialogDismissListener, if one was set, and
 * then closes the sheet.
 */
package com.alrovik.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.alrovik.R;
import com.alrovik.adapters.ShowTimeAdapter;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.TimeSlot;
import com.alrovik.models.TimeSlots;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ShowTimeSlotBottomSheetFragment extends BottomSheetDialogFragment {
    private RecyclerView recyclerView;
    /**
     * Rows in display order, filled in onCreateView and passed to the adapter in setListner.
     */
    private ArrayList<TimeSlot> timeslots = new ArrayList<>();
    private ShowTimeAdapter adapter;
    private String slotTimes;
    private DialogDismissListener dialogDismissListener;
    private TimeSlots timeSlot;
    private TextView tvScreenTitle;
    private TimeSlot selectedSlot;
    private boolean forReservation;
    /**
     * Reservation times split from the "times" argument; they are filled only when forReservation
     * is true.
     */
    private ArrayList<String> times = new ArrayList<>();

    /**
     * Stores both objects as Gson JSON and sets no "forReservation" key, so it reads back as false
     * and only the TimeSlots path runs.
     */
    public static ShowTimeSlotBottomSheetFragment getInstance(TimeSlots timeSlots, TimeSlot timeSlot) {
        ShowTimeSlotBottomSheetFragment showTimeBottomSheetFragment = new ShowTimeSlotBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString("slotTimes", new Gson().toJson(timeSlots));
        args.putString("selectedTimeSlot", new Gson().toJson(timeSlot));
        showTimeBottomSheetFragment.setArguments(args);
        return showTimeBottomSheetFragment;
    }

    /**
     * Sets no "slotTimes" key, so only the reservation path in onCreateView runs; times must be
     * non-null when forReservation is true, because onCreateView splits it without a check.
     */
    public static ShowTimeSlotBottomSheetFragment getInstance(String times,boolean forReservation, TimeSlot timeSlot) {
        ShowTimeSlotBottomSheetFragment showTimeBottomSheetFragment = new ShowTimeSlotBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString("times", times);
        args.putBoolean("forReservation", forReservation);
        args.putString("selectedTimeSlot", new Gson().toJson(timeSlot));
        showTimeBottomSheetFragment.setArguments(args);
        return showTimeBottomSheetFragment;
    }

    /**
     * Optional; when no listener is set, a tapped slot still dismisses the sheet.
     */
    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public int getTheme() {
        // Uses the custom theme only from API 22 up (strictly above LOLLIPOP); older versions keep
        // the default bottom-sheet theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return R.style.BottomSheetDialogTheme;
        } else {
            return super.getTheme();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(getArguments()!=null){
            slotTimes = getArguments().getString("slotTimes");
            forReservation=getArguments().getBoolean("forReservation");
            if(forReservation){
                times.addAll(Arrays.asList(getArguments().getString("times").split(",")));
            }

            // A null TimeSlot is serialized by Gson as "null", which reads back here as a null
            // selectedSlot.
            selectedSlot = new Gson().fromJson(getArguments().getString("selectedTimeSlot"), TimeSlot.class);
        }
        if (slotTimes != null) {
            timeSlot = new Gson().fromJson(slotTimes, TimeSlots.class);

            if (!Validators.isNullOrEmpty(timeSlot.today)) {
                String[] myTodayslots = timeSlot.today.split(",");

                // Offer an ASAP slot once any of today's slots lies in the past
                for (String timeString : myTodayslots) {
                    // Each time is joined with today's date and parsed in 12-hour form. The first
                    // one earlier than now adds a single ASAP row dated today, ahead of every
                    // other row, and break stops further checks. For example, at 10:00 with "09:00
                    // AM,06:00 PM", 09:00 AM is already past, so ASAP is added.
                    String todayDate = CommonFunctions.formatMili(System.currentTimeMillis(), "dd-MM-yyyy");
                    Date date = null;
                    String myDate = todayDate + " " + timeString;
                    date = CommonFunctions.convertStringDateToDate(myDate, "dd-MM-yyyy hh:mm a");
                    Date currentDate = new Date();
                    if (date.before(currentDate)) {
                        TimeSlot timeSlotTime = new TimeSlot();
                        timeSlotTime.name = "ASAP";
                        timeSlotTime.time = "asap";
                        timeSlotTime.date = CommonFunctions.formatMili(System.currentTimeMillis(), "yyyy-MM-dd");
                        timeslots.add(timeSlotTime);
                        break;
                    }
                }

                // Every one of today's times is listed, past ones included, after any ASAP row,
                // with date as yyyy-MM-dd and plusDay 0. For example, "06:00 PM" is labelled
                // "Today: 18:00".
                for (String timeString : myTodayslots) {
                    String todayDate = CommonFunctions.formatMili(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
                    TimeSlot timeSlotTime = new TimeSlot();
                    timeSlotTime.name = "Today at :" + timeString;

                    try {
                        // Parsing uses the default locale's AM/PM text; on a ParseException the
                        // label keeps the earlier "Today at :" form with the raw time.
                        timeSlotTime.name = "Today: " + timeSlot24HFormat.format(timeSlotFormat.parse(timeString));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    timeSlotTime.time = timeString;
                    timeSlotTime.date = todayDate;
                    timeSlotTime.plusDay = 0;
                    timeslots.add(timeSlotTime);
                }
            }

            if (!Validators.isNullOrEmpty(timeSlot.tomorrow)) {
                String[] myTommorowslots = timeSlot.tomorrow.split(",");
                for (String timeString : myTommorowslots) {
                    // Rebuilds the Calendar for each slot; adding 1 to DATE rolls over month and
                    // year ends, so tomorrow's date is correct on the last day of a month.
                    Calendar tomorrow = Calendar.getInstance();
                    tomorrow.add(Calendar.DATE, 1);
                    String tommorowDate = CommonFunctions.formatMili(tomorrow.getTimeInMillis(), "yyyy-MM-dd");
                    TimeSlot timeSlotTime = new TimeSlot();
                    timeSlotTime.name = "Tomorrow at : " + timeString;

                    try {
                        timeSlotTime.name = "Tomorrow: " + timeSlot24HFormat.format(timeSlotFormat.parse(timeString));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    timeSlotTime.time = timeString;
                    timeSlotTime.date = tommorowDate;
                    timeSlotTime.plusDay = 1;
                    timeslots.add(timeSlotTime);
                }
            }


            if (!Validators.isNullOrEmpty(timeSlot.dayaftertomorrow)) {
                String[] mydayaftertomorrow = timeSlot.dayaftertomorrow.split(",");
                for (String timeString : mydayaftertomorrow) {
                    Calendar daytommorrow = Calendar.getInstance();
                    // Day-after slots get plusDay 2, and their label starts with the date in
                    // dd/MM/yyyy rather than a word, followed by the 24-hour time.
                    daytommorrow.add(Calendar.DATE, 2);
                    String tommorowDate = CommonFunctions.formatMili(daytommorrow.getTimeInMillis(), "yyyy-MM-dd");
                    String forDate = CommonFunctions.formatMili(daytommorrow.getTimeInMillis(), "dd/MM/yyyy");

                    TimeSlot timeSlotTime = new TimeSlot();
                    timeSlotTime.name = forDate + " at : " + timeString;

                    try {
                        timeSlotTime.name = forDate + ": " + timeSlot24HFormat.format(timeSlotFormat.parse(timeString));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    timeSlotTime.time = timeString;
                    timeSlotTime.date = tommorowDate;
                    timeSlotTime.plusDay = 2;
                    timeslots.add(timeSlotTime);
                }
            }
        }

        if(forReservation){
            // These local formats shadow the fields of the same names, because reservation times
            // carry a weekday: "Mon 07:30 PM" parses here and is labelled "19:30". Unparseable
            // strings keep their raw text as the label. These rows get no date or plusDay.
            SimpleDateFormat timeSlotFormat=new SimpleDateFormat("EEE hh:mm a", Locale.getDefault());
            SimpleDateFormat timeSlot24HFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            for(String timeString:times){
                TimeSlot timeSlotTime = new TimeSlot();

                timeSlotTime.name = timeString;
                try {
                    timeSlotTime.name = timeSlot24HFormat.format(timeSlotFormat.parse(timeString));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                timeSlotTime.time = timeString;
                timeslots.add(timeSlotTime);
            }
        }

        // The row list is complete before the layout is inflated, so onViewCreated can bind it
        // directly.
        return inflater.inflate(R.layout.fragment_show_time, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setListner();
        // The title depends only on the mode, since reservation rows carry no date.
        if(forReservation){
            tvScreenTitle.setText("Select time");
        }else {
            tvScreenTitle.setText("Select date & time");
        }
    }

    private void setListner() {
        // The adapter receives selectedSlot along with the rows. The tap callback notifies the
        // listener before dismiss(), so the caller gets the item while the sheet is still
        // attached.
        adapter = new ShowTimeAdapter(getActivity(), selectedSlot, timeslots, (position, item) -> {
            if (dialogDismissListener!=null) {
                dialogDismissListener.onDialogDismiss(item);
            }
            dismiss();
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void initView(View view) {
        recyclerView=view.findViewById(R.id.rvTime);
        tvScreenTitle = view.findViewById(R.id.tvScreenTitle);
    }
    /**
     * Instance field initializers run at construction, before onCreateView, even though these are
     * declared last; they parse the 12-hour day slots and print the 24-hour labels.
     */
    DateFormat timeSlotFormat=new SimpleDateFormat("hh:mm a", Locale.getDefault());
    DateFormat timeSlot24HFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
}
