package de.ixtebex.fahrmit.android.main;

import de.ixtebex.mitfahr.app.android.main.MitfahrApplication;

import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;


/**
 * Sets Crash-Report-Dialog and do crash-report
 */
@ReportsCrashes(
        httpMethod = HttpSender.Method.PUT,
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text, // displayed as soon as the crash occurs
        alsoReportToAndroidFramework = true,
        reportType = HttpSender.Type.JSON,
        deleteOldUnsentReportsOnApplicationStart = false,
        customReportContent = {
                ReportField.REPORT_ID,
                ReportField.ANDROID_VERSION,
                ReportField.APP_VERSION_NAME,
                ReportField.APP_VERSION_CODE,
                ReportField.LOGCAT,
                ReportField.CUSTOM_DATA,
                ReportField.BRAND,
                ReportField.PHONE_MODEL}
)
public class FahrmitApplication extends MitfahrApplication {
}
