/*
 * Fetches one calendar event's analysis through Volley and turns it into a dialog. analysisUrl
 * signs the request, and loadCalendarAnalysis queues it and checks the answer. show builds the
 * dialog from the first data object. Its buttons lead to remind, which hands the event to a
 * calendar app, or to Navigator.shareEvent. Every toast and dialog uses the activity passed in.
 */
package com.zenmeno.finance.m1006.analysis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenmeno.finance.common.util.Navigator;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.m1006.fragment.CalendarFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The analysis of one calendar event (event.php with type 1 and the event's id), shown in a
 * dialog that offers a reminder in the system calendar (request 952, with the description that
 * CalendarFragment looks for) and the share of the event.
 */
public class CalendarAnalysis {
    public static final int REMINDER_REQUEST = 952;
    private static final String ANALYSIS_TYPE = "1";

    /** The signed address of an event's analysis. */
    public static String analysisUrl(Context context, String eventId) {
        String time = RequestSigner.getTimestamp(context);
        return "https://api.quotes.example/feed/16/calendar/event.php?s=YOUR_API_KEY&type=" + ANALYSIS_TYPE
                + "&id=" + eventId + "&time=" + time + "&key=" + RequestSigner.sign(ANALYSIS_TYPE + eventId + time);
    }

    public static void loadCalendarAnalysis(final Activity activity, RequestQueue queue, final String eventId,
            final String shareContent) {
        queue.add(new StringRequest(analysisUrl(activity, eventId), new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                try {
                    JSONObject answer = new JSONObject(body);
                    JSONArray data = answer.optJSONArray("data");
                    // A code other than "0", or data that is missing or empty, shows the server's
                    // msg, or "暂无解读" when the answer has none.
                    if (!"0".equals(answer.optString("code")) || data == null || data.length() == 0) {
                        Toast.makeText(activity, answer.optString("msg", "暂无解读"), Toast.LENGTH_SHORT).show();
                    } else if (!activity.isFinishing()) {
                        // Only the first object of data is shown; any others are ignored.
                        show(activity, data.getJSONObject(0), eventId, shareContent);
                    }
                } catch (JSONException e) {
                    // A body that is no JSON object, or a first data entry that is no object,
                    // shows the same message as a network error.
                    Toast.makeText(activity, "数据加载失败，请稍候重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, "数据加载失败，请稍候重试", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    private static void show(final Activity activity, JSONObject event, final String eventId,
            final String shareContent) {
        // optString gives "" for missing keys, so title, time and analysis are never null; an
        // empty analysis shows "暂无解读".
        final String title = event.optString("title");
        final String time = event.optString("time");
        String analysis = event.optString("analysis");
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(time + "\n" + ("".equals(analysis) ? "暂无解读" : analysis))
                .setPositiveButton("提醒", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reminder takes the same title and time texts the dialog shows.
                        remind(activity, title, time);
                    }
                })
                .setNeutralButton("分享", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Navigator.shareEvent(activity, eventId, shareContent);
                    }
                })
                .setNegativeButton("关闭", null)
                .show();
    }

    /** Asks the calendar app to add the event with an alarm; the host hears back with request 952. */
    private static void remind(Activity activity, String title, String time) {
        // HAS_ALARM 1 asks for an alarm. The calendar app only proposes the event, and the user
        // still decides whether to save it.
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.DESCRIPTION, CalendarFragment.ALARM_DESCRIPTION)
                .putExtra(CalendarContract.Events.HAS_ALARM, 1);
        try {
            // The time is read as "yyyy-MM-dd HH:mm:ss" in the device's time zone; "" or any other
            // format throws ParseException.
            long begin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
        } catch (ParseException e) {
            // Without a start time the calendar app proposes one.
        }
        try {
            // The outcome comes back to the activity's onActivityResult with REMINDER_REQUEST.
            // When no app handles ACTION_INSERT, a toast is shown instead.
            activity.startActivityForResult(intent, REMINDER_REQUEST);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有找到日历应用", Toast.LENGTH_SHORT).show();
        }
    }
}
