/*
 * Checked exception for a user who has not subscribed on that server.
 */
package garranor.common;

public class ServerNotReadyException extends Exception {

  public ServerNotReadyException(String msg) {
    super(msg);
  }
}
