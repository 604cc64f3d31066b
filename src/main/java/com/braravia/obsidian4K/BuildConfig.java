package com.braravia.obsidian4K;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.braravia.obsidian4K";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "obsidian4k";
  public static final int VERSION_CODE = 57;
  public static final String VERSION_NAME = "1.49.57";
  public static final String DRIFT_EMBED_ID = "YOUR_DRIFT_EMBED_ID";
  public static final String OBSIDIAN_UPGRADE_URL = "https://www.vendor.example/upgrade-program?utm_source=obsidian4_app&utm_medium=android&utm_campaign=upgrade_program_app";
}
