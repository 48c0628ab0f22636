/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package app.ui.exception;

public class UiException extends RuntimeException {

  public UiException(String message) {
    super(message);
  }

}
