/*
 * Builds FinanceApi implementations: getService makes a new proxy from one shared adapter, and
 * getXmlService builds a new adapter with a Simple XML converter on each call.
 */
package com.zenmeno.finance.network;

import com.mobprofs.retrofit.converters.SimpleXmlConverter;

import retrofit.RestAdapter;

public class NetworkClient {

  public static RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.NONE;
  /**
   * logLevel is read once, when the class initializes this field, so later changes reach only
   * getXmlService adapters.
   */
  private static final RestAdapter restAdapter = new RestAdapter.Builder()
      .setLogLevel(logLevel)
      .setEndpoint("https://api.quotes.example")
      .build();

  public static FinanceApi getService() {
    return restAdapter.create(FinanceApi.class);
  }


  public static FinanceApi getXmlService() {
    RestAdapter xmlAdapter = new RestAdapter.Builder()
        .setLogLevel(logLevel)
        .setEndpoint("https://api.quotes.example")
        .setConverter(new SimpleXmlConverter())
        .build();
    return xmlAdapter.create(FinanceApi.class);
  }
}
