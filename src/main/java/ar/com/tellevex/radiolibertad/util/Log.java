/*
 * Writes a debug message to the Android log in pieces of at most 2000 characters each, under the
 * same tag.
 */
package ar.com.tellevex.radiolibertad.util;

public class Log {
    public static void d(String tag, String message)
    {
        // A null message, such as an exception's, logs as "null".
        message = String.valueOf(message);
        final int MAX_LENGTH = 2000;
        // The loop runs length / 2000 + 1 times. For example, a 4500-character message gives i =
        // 0, 1, 2 and the pieces 0–2000, 2000–4000 and 4000–4500.
        for(int i = 0; i <= message.length() / MAX_LENGTH; i++)
        {
            int start = i * MAX_LENGTH;
            int end = (i+1) * MAX_LENGTH;
            end = end > message.length() ? message.length() : end;
            android.util.Log.d(tag, message.substring(start, end));
        }
    }
}
