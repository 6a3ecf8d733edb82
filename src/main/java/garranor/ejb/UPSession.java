/*
 * Remote interface that reads a user's profile by name and stores a profile under its own user
 * name.
 */
package garranor.ejb;

import java.io.NotSerializableException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import garranor.common.NoSuchUserException;
import garranor.common.StockServerException;
import garranor.common.UserProfile;

/**
 * The stock server's store of user profiles.
 */
public interface UPSession extends Remote {

  /**
   * The in-memory server throws NoSuchUserException for a name with nothing stored under it.
   */
  public UserProfile getUserProfile(String userName) throws RemoteException,
      NoSuchUserException, StockServerException, NotSerializableException;

  public void setUserProfile(UserProfile profile) throws RemoteException, StockServerException;
}
