/*
 * Keeps one UserProfile in a .user file under the app's files directory, written with Java
 * serialization, and caches the profile last read or written. init must run first to set the file;
 * loadProfile and saveProfile then read and overwrite it. DefaultSignInPresenter edits profiles
 * through the shared INSTANCE.
 */
package app.vpn.client.core.user;

import android.content.Context;

import com.dradatro.app.anyvpn.user.UserProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class UserProfileStore {
  public static UserProfileStore INSTANCE = new UserProfileStore();
  public File profileFile;
  public UserProfile profile;
  public Context context;

  public static UserProfileStore getInstance() {
    return INSTANCE;
  }

  public void init(Context context) {
    this.context = context;
    try {
      File filesDir = context.getFilesDir();
      // createNewFile leaves an empty file, so the loadProfile call that follows reads no object
      // and yields a new UserProfile.
      profileFile = new File(filesDir, ".user");
      if (!profileFile.exists()) {
        profileFile.createNewFile();
      }

      loadProfile();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Every read failure, including an empty file or a call before init while profileFile is still
   * null, gives a new UserProfile, so a null is never returned.
   */
  public UserProfile loadProfile() {
    Object stored;
    try (FileInputStream file = new FileInputStream(profileFile);
        ObjectInputStream input = new ObjectInputStream(file)) {
      stored = input.readObject();
    } catch (Exception e) {
      stored = null;
    }

    profile = (UserProfile) stored;
    if (profile == null) {
      profile = new UserProfile();
    }

    return profile;
  }

  /**
   * A null profile is ignored. Otherwise the file is overwritten, and the cache is set to this
   * profile even when the write threw an IOException.
   */
  public void saveProfile(UserProfile profile) {
    if (profile == null) {
      return;
    }
    ObjectOutputStream output = null;
    try {
      output = new ObjectOutputStream(new FileOutputStream(profileFile));
      output.writeObject(profile);
      output.flush();
      output.close();
    } catch (IOException e) {
      if (output != null) {
        try {
          output.close();
        } catch (Exception e1) {
        }
      }
    }
    this.profile = profile;
  }
}
