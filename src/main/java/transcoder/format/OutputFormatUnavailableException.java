/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package transcoder.format;

public class OutputFormatUnavailableException extends RuntimeException {

    public OutputFormatUnavailableException(String detailMessage) {
        super(detailMessage);
    }
}
