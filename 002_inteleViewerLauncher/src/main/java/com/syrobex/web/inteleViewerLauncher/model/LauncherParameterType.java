package com.syrobex.web.inteleViewerLauncher.model;

import java.util.HashMap;
import java.util.Map;

public enum LauncherParameterType {
  ACCESSION_NUMBER("accessionNum"),
  STUDY_INS_UIDS("studies"),
  SERIES_INS_UIDS("series"),

  
  WEB_SESSION_ID("sessionId"),
  WEB_SESSION_HOST("sessionHost"),
  AUGMENTED_SERIES_INS_UIDS("augmentedSeries"),
  VIEWER_SESSION_ID("sid"),
  USER_NAME("user"),
  BASE_URL("baseURL"),
  VIEWER_UPGRADE_URL("upgradeURL"),
  PROXY_URL("proxy"),
  
  SEARCH_FIELD1("searchField1"),
  SEARCH_FIELD2("searchField2"),
  USE_CUSTOM_PROTOCOL("launchIvUsingCustomProtocol"),
  LAUNCH_VIEWER_ONLY("launchIvOnly");
  
  
  private String mParameterName;
  private static Map<String, LauncherParameterType> mParamTypeByName = new HashMap<String, LauncherParameterType>();
  
  private LauncherParameterType(String parameterName) {
    mParameterName = parameterName;
  }

  private static void ensureValuesByNameMap() {
    if (mParamTypeByName.isEmpty()) {
      for (LauncherParameterType candidate : LauncherParameterType.values()) {         
          mParamTypeByName.put(candidate.getParameterName(), candidate);
      }
    }
  }

  public String getParameterName() {
    return mParameterName;
  }
  
  public static LauncherParameterType getParameterType(String parameterName) {
    ensureValuesByNameMap();
    return mParamTypeByName.get(parameterName);
  }
}
