package cn.altavex;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
