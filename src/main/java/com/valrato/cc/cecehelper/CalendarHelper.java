/*
 * Writes to and deletes from the system calendar through its content provider. addCalendar first
 * clears earlier entries by their fixed description and takes the id of the first calendar row. It
 * then inserts a yearly event and attaches an alert reminder to the new event's id.
 */
package com.valrato.cc.cecehelper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.valrato.cc.model.Item3;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Entries of the app in the system calendar: a yearly reminder on the birthday of the user's own
 * birth record. The entries carry a fixed description so that they can be found and removed
 * again. Without a calendar account or without the calendar permission nothing happens.
 */
public class CalendarHelper {

    /**
     * Both methods match on this text: deleteAllCalendar removes rows whose description equals it,
     * so changing it would leave entries already written with the old text in place.
     */
    private static final String TAG_DESCRIPTION = "测测星座提醒";

    /** Adds the birthday reminder of the given record (replacing an earlier one). */
    public static void addCalendar(Context context, Item3 selfDoc) {
        // Month and day are 1-based here. A record without them adds nothing and also keeps
        // existing entries, because the delete below is skipped.
        if (selfDoc == null || selfDoc.month <= 0 || selfDoc.day <= 0) {
            return;
        }
        // Clearing first keeps one reminder for the app even when this is called repeatedly, e.g.
        // after the birth date is edited.
        deleteAllCalendar(context);
        long calendarId = firstCalendarId(context);
        // With no calendar row, or a failed query, the id is -1. Nothing is inserted then, though
        // the old entries are already deleted.
        if (calendarId < 0) {
            return;
        }
        Calendar start = Calendar.getInstance();
        // Calendar months are 0-based, hence month - 1. A record with month 3 and day 15 starts on
        // 15 March of the current year at 09:00. With the lenient default Calendar, 29 February in
        // a non-leap year rolls over to 1 March.
        start.set(start.get(Calendar.YEAR), selfDoc.month - 1, selfDoc.day, 9, 0, 0);
        start.set(Calendar.MILLISECOND, 0);
        try {
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, "今天是" + (selfDoc.name == null ? "你" : selfDoc.name) + "的生日");
            event.put(CalendarContract.Events.DESCRIPTION, TAG_DESCRIPTION);
            event.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
            // A recurring event gets its length as a duration of one hour rather than as an end
            // time.
            event.put(CalendarContract.Events.DURATION, "PT1H");
            event.put(CalendarContract.Events.RRULE, "FREQ=YEARLY");
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            // DTSTART is absolute milliseconds computed in the default zone, and this names the
            // same zone, so each yearly repeat lands at the same local hour.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            // A null URI means the insert was refused; without an event id no reminder can be
            // attached.
            if (eventUri == null) {
                return;
            }
            ContentValues reminder = new ContentValues();
            // The inserted event's URI ends with its row id, which links the reminder to the
            // event.
            reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
            // Zero minutes makes the alert fire at the event's start, 09:00.
            reminder.put(CalendarContract.Reminders.MINUTES, 0);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Removes every entry this app has added. */
    public static void deleteAllCalendar(Context context) {
        try {
            // Matches on description only, across every calendar, so any entry carrying exactly
            // this text is removed.
            context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.DESCRIPTION + " = ?", new String[]{TAG_DESCRIPTION});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static long firstCalendarId(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // No selection and no sort order, so whichever row the provider returns first is used.
            cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally also releases the cursor on the early return with a found id.
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }
}
