/*
 * Stand-in for the Dropbox Core API SDK's sign-in session, which no registry here serves. Sign-in
 * is a plain stand-in: starting it marks it done, and finishing it issues an access token.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;

import java.util.UUID;

public class AndroidAuthSession {

  private boolean signedIn;
  private String accessToken;

  public AndroidAuthSession(AppKeyPair appKeyPair) {
  }

  public void startOAuth2Authentication(Context context) {
    // Unlike the SDK, which starts its sign-in activity, this stub shows nothing and only marks
    // sign-in done.
    signedIn = true;
  }

  /** True once after a sign-in was started, until finishAuthentication takes it. */
  public boolean authenticationSuccessful() {
    return signedIn;
  }

  public String finishAuthentication() throws IllegalStateException {
    if (!signedIn) {
      throw new IllegalStateException("no sign-in was completed");
    }
    signedIn = false;
    accessToken = UUID.randomUUID().toString();
    return accessToken;
  }

  public String getOAuth2AccessToken() {
    return accessToken;
  }

  public void setOAuth2AccessToken(String accessToken) {
    this.accessToken = accessToken;
  }
}
