/*
 * Logging contract of five single-letter methods taking a message; one e overload also takes a
 * Throwable.
 */
package fabrica.ge.utils;

public interface Log {

  void e(String msg);

  void e(String msg, Throwable throwable);

  void i(String msg);

  void s(String statusMsg);

  void v(String msg);

}
