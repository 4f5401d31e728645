/*
 * Small shared helpers: string lookup, date formatting, decimal rounding, the display name used by
 * three list adapters, and the help dialog for location reminders.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.brivono.aprotect.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String getLocalizedString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String format(long millis, String pattern) {
        // Each call builds a new SimpleDateFormat in the default locale, so callers never share a
        // formatter instance.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static double round(double value, int places) {
        // BigDecimal.valueOf starts from the double's shortest decimal text, so round(2.675, 2)
        // gives 2.68 with half-up, where the binary value alone would round to 2.67.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The nickname, or the phone when there is none.
     */
    public static String formatFriendName(String nickname, String phone) {
        return TextUtils.isEmpty(nickname) ? phone : nickname;
    }

    /**
     * The location reminders' help text.
     */
    public static void showHelp(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.locationregistration)
                .setMessage(R.string.remind_coordinate_help)
                .setPositiveButton(R.string.positive, null)
                .show();
    }
}
