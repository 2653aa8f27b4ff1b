package com.brabevex.quizking;

/**
 * Custom permission names declared for the com.brabevex.quizking package.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission to register device for push notifications
     */
    public static final String C2D_MESSAGE="com.brabevex.quizking.permission.C2D_MESSAGE";

    public final static String MAPS_RECEIVE="com.brabevex.quizking.permission.MAPS_RECEIVE";
  }
  
}
