/*
 * Stand-in for the DRM runtime, which no registry here serves. Personalisation is recorded in the
 * home directory, so it happens once. processServiceToken stands for the licence server, and that
 * always refuses.
 */
package com.intertrust.wasabi;

import java.io.File;
import java.io.IOException;

public final class Runtime {

  public static final int ERROR_PERSONALIZATION = 1;
  public static final int ERROR_LICENSE_REFUSED = 2;

  private static final String PERSONALIZATION_FILE = "personalization";

  private static File home;

  private Runtime() {
  }

  public static void initialize(String homeDirectory) throws ErrorCodeException {
    home = new File(homeDirectory);
  }

  public static boolean isPersonalized() throws ErrorCodeException {
    return new File(home, PERSONALIZATION_FILE).exists();
  }

  public static void personalize() throws ErrorCodeException {
    try {
      new File(home, PERSONALIZATION_FILE).createNewFile();
    } catch (IOException e) {
      throw new ErrorCodeException(ERROR_PERSONALIZATION, e.getMessage());
    }
  }

  public static void processServiceToken(String token) throws ErrorCodeException {
    throw new ErrorCodeException(ERROR_LICENSE_REFUSED, "the licence server refused the token");
  }
}
