/*
 * Checked exception for a user name that has no stored profile.
 */
package garranor.common;

public class NoSuchUserException extends Exception {

  public NoSuchUserException(String msg) {
    super(msg);
  }
}
