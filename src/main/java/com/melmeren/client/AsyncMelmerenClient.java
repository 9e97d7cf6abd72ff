/*
 * Sends JSON POST requests without blocking and reports each outcome to a ClientCallback. call
 * builds the request with the inherited createRequest, and the completion handler parses it with
 * readResponse. A non-200 status, an I/O or parse error, a failure or a cancellation all reach the
 * callback as null. close shuts down the one shared async client.
 */
package com.melmeren.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;

public class AsyncMelmerenClient extends MelmerenClient {

  /**
   * A single pool limit used for both the total and the per-route cap, so the 500 connections may
   * all serve one domain.
   */
  private static final int MAX_CONNECTIONS = 500;
  private static final int TIMEOUT = Integer.MAX_VALUE;
  
  private final CloseableHttpAsyncClient httpclient;
  
  public AsyncMelmerenClient() {
    
    RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(TIMEOUT)
        .setConnectTimeout(TIMEOUT).build();
           
    this.httpclient = HttpAsyncClients.custom()
            .setMaxConnTotal(MAX_CONNECTIONS)
            .setMaxConnPerRoute(MAX_CONNECTIONS)
            .setDefaultRequestConfig(requestConfig)
            .build();
    
    // The async client must be running before execute is called.
    this.httpclient.start();
    
  }
  
  public void call(String endpointToken, JsonObject parameters, final ClientCallback clientCallback) {
    
    HttpPost httpPost = createRequest(endpointToken, parameters);
    
    this.httpclient.execute(httpPost, new FutureCallback<HttpResponse>() {

      @Override
      public void completed(HttpResponse response) {

        JsonObject returnObject;        
        try {
          returnObject = readResponse(response);
        } catch (IOException | JsonParseException e) {
          // Errors become null so that each outcome invokes the callback exactly once.
          returnObject = null;
        }
        
        clientCallback.callback(returnObject);        
        
      }

      @Override
      public void failed(Exception ex) {
        clientCallback.callback(null);
      }

      @Override
      public void cancelled() {
        clientCallback.callback(null);
      }});
    
  }
  
  @Override
  public void close() throws IOException {
    this.httpclient.close();
  }

}
