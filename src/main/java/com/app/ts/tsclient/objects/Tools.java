/*
 * Static helpers that map delivery status codes to localized labels, compare day-month-year date
 * strings, switch and restore the app language, and capitalize words. The date helpers split each
 * string on "-" and read the year, month and day from positions 2, 1 and 0. Each date string must
 * therefore have three numeric parts. restoreLanguage only reads the stored language code, which a
 * caller can then pass to changeLocale.
 */
package com.app.ts.tsclient.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.app.ts.tsclient.R;
import com.app.ts.tsclient.activities.ChooseTheLanguage;

import java.util.Locale;

public class Tools {
    public static String statusAntiTranslator(Context context, String status) {
        Resources res = context.getResources();
        // A string switch uses equals, so codes are case-sensitive, and any code not listed falls
        // back to the same label as "IP".
        switch (status) {
            case "WN":
                return res.getString(R.string.WN);
            case "IP":
                return res.getString(R.string.IP);
            case "DNAAM":
                return res.getString(R.string.DNAAM);
            case "DO":
                return res.getString(R.string.DO);
            case "AS":
                return res.getString(R.string.AS);
            case "CBF":
                return res.getString(R.string.CBF);
            case "DNA":
                return res.getString(R.string.DNA);
            case "R":
                return res.getString(R.string.R);
            case "RBTS":
                return res.getString(R.string.RBTS);
            case "RBC":
                return res.getString(R.string.RBC);
            case "D":
                return res.getString(R.string.D);
            case "ID":
                return res.getString(R.string.ID);
            default:
                return res.getString(R.string.IP);
        }
    }

    public static boolean lowerDate(String previousDate, String date) {
        // Returns true when previousDate is on or before date, comparing the year, then the month,
        // then the day. For example, "05-03-2020" against "10-03-2020" has equal years and months
        // and 5 <= 10, so it returns true; "01-01-2021" against "31-12-2020" returns false at the
        // year.
        if (Integer.parseInt(previousDate.split("-")[2]) <= Integer.parseInt(date.split("-")[2]))
            if (Integer.parseInt(previousDate.split("-")[2]) < Integer.parseInt(date.split("-")[2]))
                return true;
            else if (Integer.parseInt(previousDate.split("-")[1]) <= Integer.parseInt(date.split("-")[1]))
                if (Integer.parseInt(previousDate.split("-")[1]) < Integer.parseInt(date.split("-")[1]))
                    return true;
                else if (Integer.parseInt(previousDate.split("-")[0]) <= Integer.parseInt(date.split("-")[0]))
                    return true;
        return false;
    }

    public static boolean higherDate(String previousDate, String date) {
        // Mirror of lowerDate: returns true when previousDate is on or after date, and equal dates
        // also give true.
        if (Integer.parseInt(previousDate.split("-")[2]) >= Integer.parseInt(date.split("-")[2]))
            if (Integer.parseInt(previousDate.split("-")[2]) > Integer.parseInt(date.split("-")[2]))
                return true;
            else if (Integer.parseInt(previousDate.split("-")[1]) >= Integer.parseInt(date.split("-")[1]))
                if (Integer.parseInt(previousDate.split("-")[1]) > Integer.parseInt(date.split("-")[1]))
                    return true;
                else if (Integer.parseInt(previousDate.split("-")[0]) >= Integer.parseInt(date.split("-")[0]))
                    return true;
        return false;
    }

    // inclusive on both ends; dates are day-month-year
    public static boolean isDateBetween(String checkDate, String startDate, String endDate) {
        return higherDate(checkDate, startDate) && lowerDate(checkDate, endDate);
    }

    public static void changeLocale(Context context, String lang) {
        // Sets both the default locale and the resources configuration, so later getString calls
        // return the new language's strings; text already loaded is not changed by this call.
        final Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static String restoreLanguage(Context context){
        // The preferences file is named after the package name, then ".", then the LANGUAGE
        // constant, and the same constant is the key; "fr" is returned when nothing is stored.
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "." + ChooseTheLanguage.LANGUAGE, Context.MODE_PRIVATE);
        return preferences.getString(ChooseTheLanguage.LANGUAGE, "fr");
    }

    public static String convert(String str) {
        char[] ch = str.toCharArray();
        for (int i = 0; i < str.length(); i++) {
            // A character starts a word when it is first and not a space, or when it follows a
            // space. Starting letters are uppercased and all other letters lowercased, so "hELLO
            // wORLD" becomes "Hello World". Only ASCII letters change, and only spaces split
            // words, so a letter after a tab or a hyphen is lowercased.
            if ((i == 0 && ch[i] != ' ') || (ch[i] != ' ' && ch[i - 1] == ' ')) {
                if (ch[i] >= 'a' && ch[i] <= 'z')
                    ch[i] = (char) (ch[i] - 'a' + 'A');
            }
            else if (ch[i] >= 'A' && ch[i] <= 'Z')
                ch[i] = (char) (ch[i] + 'a' - 'A');
        }
        return new String(ch);
    }
}
