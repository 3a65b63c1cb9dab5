/*
 * Shows a dialog where the user types a day, month and year, prefilled with today's date. On
 * submit it checks the month, then the day against that month's length, then the year, which must
 * fall between 2018 and the current year. It finds the fragment shown in the activity's frame
 * container and takes page 1 of that fragment's tab adapter. Every result goes to that page
 * through the ChangeTextViewsDateValue callbacks: an alert for a refused value, or the formatted
 * date followed by dismissal.
 */
package com.app.ts.tsclient.dialogs;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.ts.tsclient.R;
import com.app.ts.tsclient.fragments.DeliveryStatus.MyDeliveriesFragment;
import com.app.ts.tsclient.fragments.Statistics.MyStatisticsFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CustomDatePickerDialog extends DialogFragment implements View.OnClickListener {

    private AppCompatEditText dayNumber, monthNumber, yearNumber;
    /**
     * Only maxDay reads these labels, to spot February by its text at index 1.
     */
    private String[] months = {"Janv", "Févr", "Mars", "Avr", "Mai", "Juin", "Juil", "Août", "Sept", "Oct", "Nov", "Déc"};

    /**
     * DATE_NUMBER picks the title in onViewCreated: 1 gives dialog_title_1 and any other value
     * gives dialog_title_2.
     */
    public static CustomDatePickerDialog newInstance(int dateNumber) {

        Bundle args = new Bundle();
        CustomDatePickerDialog fragment = new CustomDatePickerDialog();
        args.putInt("DATE_NUMBER", dateNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_custom_date_picker, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dialog is shown without a title bar; the layout supplies its own topTitle view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        TextView title = view.findViewById(R.id.topTitle);
        title.setText(getArguments().getInt("DATE_NUMBER") == 1 ? getContext().getResources().getString(R.string.dialog_title_1) :
                getContext().getResources().getString(R.string.dialog_title_2));

        dayNumber = view.findViewById(R.id.dayNumber);
        monthNumber = view.findViewById(R.id.monthNumber);
        yearNumber = view.findViewById(R.id.yearNumber);

        // Calendar.MONTH counts from 0, so March reads as 2 and is shown as 3; the day and year
        // need no shift.
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        dayNumber.setText(String.valueOf(day));
        monthNumber.setText(String.valueOf(month+1));
        yearNumber.setText(String.valueOf(year));

        AppCompatButton cancelButton = view.findViewById(R.id.cancelButton);
        AppCompatButton submitButton = view.findViewById(R.id.submitButton);

        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window can be null, for example when the fragment is used without a dialog, so the
        // width is set only when one exists.
        Window window = getDialog().getWindow();
        if(window != null){
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Days in month 1..12. The caller must check the range first, because 0 would read months[-1].
     * Examples: 2 → 28, or 29 in a leap year, 4 → 30, 7 → 31, 8 → 31 ((8-7)%2 = 1), 9 → 30.
     */
    private int maxDay(int monthNumber, int year){

        // For months 1 to 7 parity decides the length: March is odd and gives 31, June is even and
        // gives 30. February is even but matches "Févr", so both tests fail and it falls through
        // to the leap-year check.
        if(monthNumber < 8) {
            if (monthNumber % 2 != 0 && months[monthNumber - 1].equals("Févr") == false)
                return 31;
            if (monthNumber % 2 == 0 && months[monthNumber - 1].equals("Févr") == false)
                return 30;
            // Gregorian rules apply, so 2020 gives 29, 2019 gives 28 and 2100 gives 28.
            return new GregorianCalendar().isLeapYear(year) ? 29 : 28;
        }
        // from August on, even months have 31 days
        if((monthNumber-7)%2 != 0)
            return 31;
        return 30;
    }

    /**
     * Reads a field as an int. Text that Integer.parseInt rejects, such as "" or "ab", yields 0.
     */
    private int number(AppCompatEditText field) {
        try {
            return Integer.parseInt(field.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelButton:
                getDialog().dismiss();
                break;
            case R.id.submitButton: {
                // The visible fragment in frameLayout_id must be a MyDeliveriesFragment or a
                // MyStatisticsFragment. Page 1 of its tab adapter receives the result and must
                // implement ChangeTextViewsDateValue.
                Fragment fragment = ((FragmentActivity) getContext())
                        .getSupportFragmentManager()
                        .findFragmentById(R.id.frameLayout_id);
                Fragment root_fragment;
                // The match is on the simple class name, so any class not named exactly
                // MyDeliveriesFragment is cast to MyStatisticsFragment.
                if(fragment.getClass().getSimpleName().equals("MyDeliveriesFragment"))
                    root_fragment = ((MyDeliveriesFragment)fragment).tabLayoutAdapter.getItem(1);
                else
                    root_fragment = ((MyStatisticsFragment)fragment).tabLayoutAdapter.getItem(1);

                // An empty or non-numeric field counts as 0, which the checks below refuse.
                int day = number(dayNumber);
                int month = number(monthNumber);
                int year = number(yearNumber);
                Calendar nowCalendar = Calendar.getInstance();
                int currentYear = nowCalendar.get(Calendar.YEAR);

                Resources resources = getContext().getResources();
                // The checks run month, day, year, and the first failure sends an alert and breaks
                // out of the switch. The dialog then stays open so the user can correct the
                // fields.
                if(month == 0 || month > 12){
                    String alertMessage = resources.getString(R.string.alert_msg_month);
                    ((CustomDatePickerDialog.ChangeTextViewsDateValue)root_fragment).alert(alertMessage, false);
                    break;
                }
                // The day is checked before the year, so February 29 is judged against the typed
                // year: 29-2-2020 passes this check, while 29-2-2019 fails it.
                if(day == 0 || day > 31 || day > maxDay(month, year)){
                    String alertMessage = resources.getString(R.string.alert_msg_day);
                    ((CustomDatePickerDialog.ChangeTextViewsDateValue)root_fragment).alert(alertMessage, false);
                    break;
                }
                // The year alert appends the current year to its message, for example the
                // alert_msg_year text followed by " 2024".
                if(year < 2018 || year > currentYear){
                    String alertMessage = resources.getString(R.string.alert_msg_year) + " " + currentYear;
                    ((CustomDatePickerDialog.ChangeTextViewsDateValue)root_fragment).alert(alertMessage, false);
                    break;
                }

                // Parts are not zero-padded, so March 5 2019 becomes "5-3-2019".
                String date = day + "-" + month + "-" + year;
                ((CustomDatePickerDialog.ChangeTextViewsDateValue)root_fragment).changeTextViewsValues(date);
                getDialog().dismiss();
                break;
            }
        }
    }

    /**
     * Implemented by the page that receives results. changeTextViewsValues gets the "d-M-yyyy"
     * string, and alert gets the message with slowly set to false.
     */
    public interface ChangeTextViewsDateValue{
        void changeTextViewsValues(String date);
        void alert(String message, boolean slowly);
    }
}
