/*
 * An unchecked exception that carries only a message string.
 */
package transcoder.engine;

public class InvalidOutputFormatException extends RuntimeException {
    public InvalidOutputFormatException(String s) {
        super(s);
    }
}
