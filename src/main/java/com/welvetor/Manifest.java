package com.welvetor;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.welvetor.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE="com.welvetor.permission.MIPUSH_RECEIVE";
  }
}
