// Stand-in for the transport ministry location reporting SDK (com.hdgq.locationlib): init, auth and the
// start/send/pause/restart/stop commands, with the SDK's rules kept in memory. Nothing is uploaded.
package com.hdgq.locationlib;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rules:
 * <ul>
 * <li>auth fails with {@link #CODE_NOT_INITIALISED} unless init was called with the caller's Application
 * (an Application of an earlier process does not count);</li>
 * <li>auth fails with {@link #CODE_AUTH_PARAM} when app id or security is empty, with
 * {@link #CODE_SENDER_CODE} when the enterprise sender code is;</li>
 * <li>every command before a successful auth fails with {@link #CODE_NOT_AUTHORISED};</li>
 * <li>a null/empty note array, a null note, or a note without shipping-note number or serial
 * number fails with {@link #CODE_PARAM};</li>
 * <li>start registers the notes and answers them with their interval (the note's own when set,
 * else {@link #DEFAULT_INTERVAL});</li>
 * <li>send, stop, pause and restart of a note not started fail with {@link #CODE_NOT_STARTED};</li>
 * <li>a send sooner than the interval after the note's previous send fails with
 * {@link #CODE_TOO_SOON}, the notes carrying the time left to wait;</li>
 * <li>a paused note cannot be sent ({@link #CODE_PAUSED}) until restarted;</li>
 * <li>stop forgets the note.</li>
 * </ul>
 * Callbacks are invoked synchronously on the calling thread. Time is SystemClock.elapsedRealtime().
 */
public class LocationOpenApi {
    private static final String TAG = "LocationOpenApi";

    static final String CODE_NOT_AUTHORISED = "888888";
    static final String CODE_NOT_STARTED = "888884";
    static final String CODE_TOO_SOON = "100026";
    static final String CODE_AUTH_PARAM = "100014";
    static final String CODE_SENDER_CODE = "100013";
    static final String CODE_NOT_INITIALISED = "100015";
    static final String CODE_PARAM = "100001";
    static final String CODE_PAUSED = "100030";
    static final long DEFAULT_INTERVAL = 30000L;

    /** State of one started note. */
    private static class NoteState {
        long interval;
        long lastSendAt = -1;
        boolean paused;
    }

    private static Application sApplication;
    private static boolean sAuthorised;
    private static final Map<String, NoteState> sNotes = new HashMap<>();

    public static synchronized void init(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("application is null");
        }
        // A different Application means a new process: start from a clean state.
        if (sApplication != null && sApplication != application) {
            sAuthorised = false;
            sNotes.clear();
        }
        sApplication = application;
        Log.i(TAG, "init " + application.getPackageName());
    }

    public static synchronized void auth(Context context, String appId, String appSecurity,
                                         String enterpriseSenderCode, String environment,
                                         OnResultListener listener) {
        if (sApplication == null || (context != null && context.getApplicationContext() != sApplication)) {
            sAuthorised = false;
            fail(listener, CODE_NOT_INITIALISED, "not initialised, call init(Application) first");
            return;
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecurity)) {
            sAuthorised = false;
            fail(listener, CODE_AUTH_PARAM, "auth failed: app id and app security are required");
            return;
        }
        if (TextUtils.isEmpty(enterpriseSenderCode)) {
            sAuthorised = false;
            fail(listener, CODE_SENDER_CODE, "auth failed: enterprise sender code is required");
            return;
        }
        sAuthorised = true;
        Log.i(TAG, "auth ok, appId=" + appId + ", environment=" + environment);
        if (listener != null) {
            listener.onSuccess(new ArrayList<ShippingNoteInfo>());
        }
    }

    public static synchronized void start(Context context, String vehicleNumber, String driverName, String remark,
                                          ShippingNoteInfo[] notes, OnResultListener listener) {
        if (!checkCommand(notes, listener)) {
            return;
        }
        List<ShippingNoteInfo> answer = new ArrayList<>();
        for (ShippingNoteInfo note : notes) {
            String key = key(note);
            NoteState state = sNotes.get(key);
            if (state == null) {
                state = new NoteState();
                sNotes.put(key, state);
            }
            // Starting again keeps the time of the previous send, so it cannot bypass the interval.
            state.interval = note.getInterval() > 0 ? note.getInterval() : DEFAULT_INTERVAL;
            state.paused = false;
            answer.add(answerNote(note, state.interval));
        }
        Log.i(TAG, "start " + keys(notes) + " vehicle=" + vehicleNumber + " driver=" + driverName);
        if (listener != null) {
            listener.onSuccess(answer);
        }
    }

    public static synchronized void send(Context context, String vehicleNumber, String driverName, String remark,
                                         ShippingNoteInfo[] notes, OnSendResultListener listener) {
        String error = checkAuthAndNotes(notes);
        if (error == null) {
            error = checkStarted(notes);
        }
        if (error != null) {
            if (listener != null) {
                listener.onFailure(error, message(error), new ArrayList<ShippingNoteInfo>());
            }
            return;
        }
        for (ShippingNoteInfo note : notes) {
            if (sNotes.get(key(note)).paused) {
                if (listener != null) {
                    listener.onFailure(CODE_PAUSED, "shipping note " + key(note) + " is paused, restart it first",
                            new ArrayList<ShippingNoteInfo>());
                }
                return;
            }
        }
        long now = SystemClock.elapsedRealtime();
        List<ShippingNoteInfo> waiting = new ArrayList<>();
        for (ShippingNoteInfo note : notes) {
            NoteState state = sNotes.get(key(note));
            if (state.lastSendAt >= 0 && now - state.lastSendAt < state.interval) {
                waiting.add(answerNote(note, state.interval - (now - state.lastSendAt)));
            }
        }
        if (!waiting.isEmpty()) {
            if (listener != null) {
                listener.onFailure(CODE_TOO_SOON, "sent too often, wait " + waiting.get(0).getInterval() + " ms", waiting);
            }
            return;
        }
        List<ShippingNoteInfo> answer = new ArrayList<>();
        for (ShippingNoteInfo note : notes) {
            NoteState state = sNotes.get(key(note));
            state.lastSendAt = now;
            answer.add(answerNote(note, state.interval));
        }
        Log.i(TAG, "send " + keys(notes) + " vehicle=" + vehicleNumber + " driver=" + driverName);
        if (listener != null) {
            listener.onSuccess(answer);
        }
    }

    public static synchronized void pause(Context context, String vehicleNumber, String driverName, String remark,
                                          ShippingNoteInfo[] notes, OnResultListener listener) {
        if (!checkCommand(notes, listener) || !checkStarted(notes, listener)) {
            return;
        }
        for (ShippingNoteInfo note : notes) {
            sNotes.get(key(note)).paused = true;
        }
        Log.i(TAG, "pause " + keys(notes));
        if (listener != null) {
            listener.onSuccess(new ArrayList<ShippingNoteInfo>());
        }
    }

    public static synchronized void restart(Context context, String vehicleNumber, String driverName, String remark,
                                            ShippingNoteInfo[] notes, OnResultListener listener) {
        if (!checkCommand(notes, listener) || !checkStarted(notes, listener)) {
            return;
        }
        List<ShippingNoteInfo> answer = new ArrayList<>();
        for (ShippingNoteInfo note : notes) {
            NoteState state = sNotes.get(key(note));
            state.paused = false;
            answer.add(answerNote(note, state.interval));
        }
        Log.i(TAG, "restart " + keys(notes));
        if (listener != null) {
            listener.onSuccess(answer);
        }
    }

    public static synchronized void stop(Context context, String vehicleNumber, String driverName, String remark,
                                         ShippingNoteInfo[] notes, OnResultListener listener) {
        if (!checkCommand(notes, listener) || !checkStarted(notes, listener)) {
            return;
        }
        for (ShippingNoteInfo note : notes) {
            sNotes.remove(key(note));
        }
        Log.i(TAG, "stop " + keys(notes));
        if (listener != null) {
            listener.onSuccess(new ArrayList<ShippingNoteInfo>());
        }
    }

    /** Authorisation and note parameters; reports a failure and returns false when they don't hold. */
    private static boolean checkCommand(ShippingNoteInfo[] notes, OnResultListener listener) {
        String error = checkAuthAndNotes(notes);
        if (error != null) {
            fail(listener, error, message(error));
            return false;
        }
        return true;
    }

    private static boolean checkStarted(ShippingNoteInfo[] notes, OnResultListener listener) {
        String error = checkStarted(notes);
        if (error != null) {
            fail(listener, error, message(error));
            return false;
        }
        return true;
    }

    private static String checkAuthAndNotes(ShippingNoteInfo[] notes) {
        if (!sAuthorised) {
            return CODE_NOT_AUTHORISED;
        }
        if (notes == null || notes.length == 0) {
            return CODE_PARAM;
        }
        for (ShippingNoteInfo note : notes) {
            if (note == null || TextUtils.isEmpty(note.getShippingNoteNumber()) || TextUtils.isEmpty(note.getSerialNumber())) {
                return CODE_PARAM;
            }
        }
        return null;
    }

    private static String checkStarted(ShippingNoteInfo[] notes) {
        for (ShippingNoteInfo note : notes) {
            if (!sNotes.containsKey(key(note))) {
                return CODE_NOT_STARTED;
            }
        }
        return null;
    }

    private static String message(String code) {
        if (CODE_NOT_AUTHORISED.equals(code)) {
            return "not authorised, call auth first";
        } else if (CODE_PARAM.equals(code)) {
            return "parameter error: shipping notes with shippingNoteNumber and serialNumber are required";
        } else if (CODE_NOT_STARTED.equals(code)) {
            return "shipping note not started, call start first";
        }
        return code;
    }

    private static void fail(OnResultListener listener, String code, String message) {
        Log.w(TAG, "failure " + code + ": " + message);
        if (listener != null) {
            listener.onFailure(code, message);
        }
    }

    private static String key(ShippingNoteInfo note) {
        return note.getShippingNoteNumber() + "/" + note.getSerialNumber();
    }

    private static String keys(ShippingNoteInfo[] notes) {
        List<String> keys = new ArrayList<>();
        for (ShippingNoteInfo note : notes) {
            keys.add(key(note));
        }
        return keys.toString();
    }

    /** A fresh note for an answer, so the caller's own note (and its interval) is never changed. */
    private static ShippingNoteInfo answerNote(ShippingNoteInfo note, long interval) {
        ShippingNoteInfo answer = new ShippingNoteInfo();
        answer.setShippingNoteNumber(note.getShippingNoteNumber());
        answer.setSerialNumber(note.getSerialNumber());
        answer.setInterval(interval);
        return answer;
    }
}
