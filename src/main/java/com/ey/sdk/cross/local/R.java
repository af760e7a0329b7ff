package com.ey.sdk.cross.local;

public final class R {

  private R() {

  }
}
