package com.norsarel.di.sdkmock;

/**
 * Holds reference to all of the android resources.
 */
public final class R
{
  public static final class string
  {
    /**
     * Application name (only.)
     */
    public static final int app_name = 0x7f090635;
  }
}
