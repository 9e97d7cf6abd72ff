/*
 * Receives an asynchronous call's parsed JSON result, or null on failure.
 */
package com.melmeren.client;

import com.google.gson.JsonObject;

public interface ClientCallback {

  public void callback(JsonObject response);

}
