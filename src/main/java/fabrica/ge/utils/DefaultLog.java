/*
 * Console Log: i and v print tagged lines to standard output, both e overloads to standard error,
 * and s an untagged status line.
 */
package fabrica.ge.utils;

import fabrica.ge.Ge;

public class DefaultLog implements Log {

  public DefaultLog() {
  }

  @Override
  public void i(final String msg) {
    System.out.println(Ge.TAG + " - " + msg);
  }

  @Override
  public void e(final String msg) {
    System.err.println(Ge.TAG + " - " + msg);
  }

  @Override
  public void e(final String msg, final Throwable throwable) {
    // throwable must be non-null; its message is printed inline, then its stack trace follows.
    System.err.println(Ge.TAG + " - " + msg + ": " + throwable.getMessage());
    throwable.printStackTrace();
  }

  @Override
  public void v(final String msg) {
    System.out.println(Ge.TAG + " - " + msg);
  }

  @Override
  public void s(final String statusMsg) {
    System.out.println("Status: " + statusMsg);
  }

}
