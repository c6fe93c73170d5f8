package e.a;

import android.util.Log;

/**
 * The SDK's logger: a and d log errors, b debug, c info; "{}" in a format is filled from the
 * arguments in order.
 */
public class b_2 {

    private final String tag;

    b_2(String tag) {
        this.tag = tag;
    }

    public void a(String msg) {
        Log.e(tag, msg);
    }

    public void a(String format, Object... arguments) {
        Log.e(tag, fill(format, arguments));
    }

    public void b(String msg) {
        Log.d(tag, msg);
    }

    public void b(String format, Object... arguments) {
        Log.d(tag, fill(format, arguments));
    }

    public void c(String msg) {
        Log.i(tag, msg);
    }

    public void c(String format, Object... arguments) {
        Log.i(tag, fill(format, arguments));
    }

    public void d(String msg) {
        Log.e(tag, msg);
    }

    public void d(String format, Object... arguments) {
        Log.e(tag, fill(format, arguments));
    }

    /**
     * Each "{}" takes the next argument; placeholders past the last argument stay as they are.
     */
    static String fill(String format, Object... arguments) {
        StringBuilder out = new StringBuilder();
        int from = 0;
        for (Object argument : arguments) {
            int at = format.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            out.append(format, from, at).append(argument);
            from = at + 2;
        }
        return out.append(format.substring(from)).toString();
    }
}
