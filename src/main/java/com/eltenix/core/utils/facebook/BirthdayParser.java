package com.eltenix.core.utils.facebook;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Age in whole years from a profile birthday (MM/dd/yyyy); 0 when it can't be read. */
public class BirthdayParser {
    public int parseAge(String birthday) {
        try {
            Calendar born = Calendar.getInstance();
            born.setTime(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(birthday));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) age--;
            return age;
        } catch (Exception e) {
            return 0;
        }
    }
}
