/*
 * Packages a client log entry made of a user id, a message id, the message text and an exception
 * rendered to a bounded string. The constructors that take MsgIDs store the constant's name as the
 * message id. The three-argument form passes no exception, which leaves that field null. The
 * exception text is built once during construction, and no setters are declared.
 */
package de.ixtebex.hoerimit.common.model;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.UUID;

/**
 * Class to log messages (errors or other messages) from android/ios to the mitfahr db
 *
 */
public class LogMessage extends BaseEntity{
    /**
     * Cap on the stored exception text: longer text is cut to this many characters and " ..." is
     * appended, so the result is at most 504 characters.
     */
    private static final int EXCEPTION_MAX_LENGTH = 500;

    private String msgid;
    private UUID userid;
    private String message;
    private String exception;


    public LogMessage() {
        super();
    }

    public LogMessage(UUID userid, String msgid, String message, Exception exception) {
        this.msgid = msgid;
        this.userid = userid;
        this.message = message;
        this.exception = getExceptionAsString(exception);
    }

    public LogMessage(UUID userid, MsgIDs msg, String message, Exception exception) {
        this(userid, msg.name(), message, exception);
    }

    public LogMessage(UUID userid, MsgIDs msg, String message) {
        this(userid, msg.name(), message, null);
    }

    /**
     * @param aThrowable
     * @return - String: The stack trace from the exception
     */
    private static String getStackTrace(Throwable aThrowable) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // Writes the full trace into the in-memory writer, whose content is then returned as a
        // string.
        aThrowable.printStackTrace(printWriter);
        return result.toString();
    }


    private String getExceptionAsString(Exception exception) {
        String exString;
        if (exception == null) {
            exString = null;
        } else {
            // The class name, toString and stack trace each start on a new line; a combined text
            // of 800 characters becomes its first 500 plus " ...".
            exString = exception.getClass().getName() + "\n" + exception.toString() + "\n" + getStackTrace(exception);
            if (EXCEPTION_MAX_LENGTH < exString.length()) {
                exString = exString.substring(0, (EXCEPTION_MAX_LENGTH)) + " ...";
            }
        }
        return exString;
    }

    public String getMessage() {
        return message;
    }

    public String getMsgid() {
        return msgid;
    }

    public UUID getUserid() {
        return userid;
    }

    public String getException() {
        return exception;
    }

    @Override
    public String toString() {
        return super.toString()+ " userid:" + userid + " msgid: " + msgid + " message:" + message;
    }
}
