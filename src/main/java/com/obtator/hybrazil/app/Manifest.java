/*
 * Holds the app's custom message permission name as a constant.
 */
package com.obtator.hybrazil.app;

public final class Manifest
{
  public final static class permission
  {
      public final static java.lang.String C2D_MESSAGE = "com.obtator.hybrazil.app.permission.C2D_MESSAGE";
  }
}
