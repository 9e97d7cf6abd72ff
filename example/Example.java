/*
 * Sends one endpoint call with the synchronous client and then one with the asynchronous client,
 * both against the domain given first, with a parameter object built from the remaining NAME=VALUE
 * arguments.
 */
import com.google.gson.JsonObject;
import com.melmeren.client.AsyncMelmerenClient;
import com.melmeren.client.SyncMelmerenClient;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Usage: Example DOMAIN ENDPOINT_TOKEN [NAME=VALUE ...]. Calls the endpoint once with each client.
 */
public class Example {

  public static void main(String[] args) throws Exception {
    
    JsonObject parameters = new JsonObject();
    for (int i = 2; i < args.length; i++) {
      // The limit of 2 keeps any later '=' in the value, so "q=a=b" gives name "q" and value
      // "a=b"; an argument without '=' gets an empty string as its value.
      String[] pair = args[i].split("=", 2);
      parameters.addProperty(pair[0], pair.length > 1 ? pair[1] : "");
    }
    
    SyncMelmerenClient syncClient = new SyncMelmerenClient();
    syncClient.setDomain(args[0]);
    try {
      System.out.println("sync:  " + syncClient.call(args[1], parameters));
    } catch (IOException e) {
      System.out.println("sync:  " + e.getMessage());
    }
    syncClient.close();
    
    AsyncMelmerenClient asyncClient = new AsyncMelmerenClient();
    asyncClient.setDomain(args[0]);
    CountDownLatch done = new CountDownLatch(1);
    asyncClient.call(args[1], parameters, response -> {
      System.out.println("async: " + response);
      done.countDown();
    });
    // Blocks until the callback has printed, so the client is not closed while the call is still
    // running.
    done.await();
    asyncClient.close();
    
  }

}
