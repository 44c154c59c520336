/*
 * Checked exception that carries only a message string.
 */
package fabrica.ge.messenger;

public class MessageNotFoundException extends Exception {

  private static final long serialVersionUID = 1L;

  public MessageNotFoundException(final String msg) {
    super(msg);
  }

}
