/*
 * Shared request building and response parsing for the client subclasses. createRequest wraps the
 * caller's parameters in a JSON body keyed by the endpoint token and posts it, chunked, to the
 * current domain. readResponse turns a 200 body into a JsonObject and throws IOException for any
 * other status. Each subclass owns its HTTP client and releases it in close.
 */
package com.melmeren.client;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

abstract class MelmerenClient {  

  private final static ContentType contentType = ContentType.create("application/json", Consts.UTF_8);

  private static final String PARAMETERS = "parameters";
  private static final String EXTERNAL_ID = "externalId";

  private final Gson gson = new Gson();
  
  /**
   * Read each time createRequest runs, so setDomain affects only requests built afterwards.
   */
  private String domain = "https://run.melmeren.com";
  
  HttpPost createRequest(String externalId, JsonObject parameters) {
    
    JsonObject reqObject = new JsonObject();
    reqObject.addProperty(EXTERNAL_ID, externalId);
    // For token "abc" and parameters {"x":1}, the body is
    // {"externalId":"abc","parameters":{"x":1}}.
    reqObject.add(PARAMETERS, parameters);
    
    String requestString = gson.toJson(reqObject);
    
    HttpPost httpPost = new HttpPost(domain);
    
    StringEntity entity = new StringEntity(requestString, contentType);
    entity.setChunked(true);
    httpPost.setEntity(entity);
    
    return httpPost;
    
  }
  
  JsonObject readResponse(HttpResponse response) throws IOException {
    
    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
      
      // Consumed so the connection goes back to the pool.
      EntityUtils.consume(response.getEntity());
      // The reason phrase becomes the message, e.g. "Not Found" for a 404.
      throw new IOException(response.getStatusLine().getReasonPhrase());
      
    } else {
      
      InputStream inputStream = response.getEntity().getContent();
      try {
        return gson.fromJson(new InputStreamReader(inputStream, Consts.UTF_8), JsonObject.class);
      } finally {
        // Closed even when parsing fails, so the connection goes back to the pool.
        inputStream.close();
      }
      
    }
    
  }
  
  abstract void close() throws IOException;

  public String getDomain() {
    return domain;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }
  
  
  
}
