/*
 * Checked exception for an unreadable settings file, an unlisted server or an unbound name.
 */
package garranor.common;

public class StockServerException extends Exception {

  public StockServerException(String msg) {
    super(msg);
  }
}
