package com.melmeren.client;

import com.google.gson.JsonObject;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Blocking client. call waits on the calling thread until the response is read.
 */
public class SyncMelmerenClient extends MelmerenClient {
 
  private final CloseableHttpClient httpclient;

  public SyncMelmerenClient() {
    // Uses library defaults for timeouts and connection limits, unlike the async client's custom
    // settings.
    this.httpclient = HttpClients.createDefault();
  }

  /**
   * @param endpointToken the endpoint token, sent as externalId in the request body
   * @param parameters takes a json object as parameters
   * @return the parsed JSON response
   * @throws IOException if the request fails or the response status is not 200
   */
  public JsonObject call(String endpointToken, JsonObject parameters) throws IOException {
    
    HttpPost httpPost = createRequest(endpointToken, parameters);
    HttpResponse response = this.httpclient.execute(httpPost);
    
    // Throws IOException on any non-200 status.
    return readResponse(response);

  }

  @Override
  public void close() throws IOException {
    this.httpclient.close();
  }
  
}
