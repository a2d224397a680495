// Stand-in for Flutter's Android embedding (io.flutter): the in-process form of the method codec's
// envelopes (a method call's answer, or one event of an event channel).
package io.flutter.plugin.common;

public final class Envelope {
    /** "success", "error", "notImplemented", "event" or "endOfStream"; null while unanswered. */
    public String kind;
    public Object value;
    public String code;
    public String message;
    public Object details;

    public Envelope() {
    }

    public Envelope(String kind, Object value, String code, String message, Object details) {
        this.kind = kind;
        this.value = value;
        this.code = code;
        this.message = message;
        this.details = details;
    }

    @Override
    public String toString() {
        if ("error".equals(kind)) {
            return "error(" + code + ", " + message + ", " + details + ")";
        }
        return kind + (value == null ? "" : "(" + value + ")");
    }
}
