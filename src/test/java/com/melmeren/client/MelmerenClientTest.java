/*
 * Tests both clients against a local stub server that is started before each test and stopped
 * after it. The stub sends back the posted object, so each expected answer is rebuilt here as
 * externalId plus the same parameters. An empty token makes the stub answer 404. Each async result
 * passes through a future, and the test waits at most ten seconds for it.
 */
package com.melmeren.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.melmeren.stub.MelmerenStub;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MelmerenClientTest {

  private HttpServer server;
  private final SyncMelmerenClient syncClient = new SyncMelmerenClient();
  private final AsyncMelmerenClient asyncClient = new AsyncMelmerenClient();

  @Before
  public void startStub() throws IOException {
    // Port 0 lets the system choose a free port, which is then read back from the server address.
    server = MelmerenStub.start(0);
    String domain = "http://localhost:" + server.getAddress().getPort();
    syncClient.setDomain(domain);
    asyncClient.setDomain(domain);
  }

  @After
  public void stopStub() throws IOException {
    syncClient.close();
    asyncClient.close();
    server.stop(0);
  }

  private static JsonObject parameters() {
    JsonObject parameters = new JsonObject();
    parameters.addProperty("city", "Utrecht");
    parameters.addProperty("days", 3);
    return parameters;
  }

  /**
   * Builds the object the stub echoes, on the expectation that the client posts the token as
   * externalId next to the parameters.
   */
  private static JsonObject call(String token) {
    JsonObject call = new JsonObject();
    call.addProperty("externalId", token);
    call.add("parameters", parameters());
    return call;
  }

  private JsonObject callAsync(String token) throws Exception {
    CompletableFuture<JsonObject> answer = new CompletableFuture<>();
    // The callback completes the future with whatever it receives, null included, so the error
    // tests can check for null. A missing callback ends in a TimeoutException after ten seconds
    // instead of a hang.
    asyncClient.call(token, parameters(), answer::complete);
    return answer.get(10, TimeUnit.SECONDS);
  }

  @Test
  public void syncCallReturnsTheAnswer() throws IOException {
    assertEquals(call("weather"), syncClient.call("weather", parameters()));
  }

  @Test(timeout = 10000)
  public void syncCallThrowsReasonPhraseOnEveryError() {
    // Repeats the failing call three times, so each error, not just the first, must report the
    // reason phrase.
    for (int i = 0; i < 3; i++) {
      try {
        syncClient.call("", parameters());
        fail("expected IOException");
      } catch (IOException e) {
        assertEquals("Not Found", e.getMessage());
      }
    }
  }

  @Test
  public void asyncCallHandsTheAnswerToTheCallback() throws Exception {
    assertEquals(call("weather"), callAsync("weather"));
  }

  @Test
  public void asyncCallHandsNullOnErrorOrNoServer() throws Exception {
    assertNull(callAsync(""));
    // Answers 200 with a declared length of one byte and sends only '{', so a null here must come
    // from the unparsable body and not from the status.
    server.createContext("/broken", exchange -> {
      exchange.sendResponseHeaders(200, 1);
      exchange.getResponseBody().write('{');
      exchange.close();
    });
    asyncClient.setDomain(asyncClient.getDomain() + "/broken");
    assertNull(callAsync("weather"));
    // Binding port 0 and closing the socket at once leaves a port that no longer has a listener,
    // so the third call finds no server.
    try (ServerSocket socket = new ServerSocket(0)) {
      asyncClient.setDomain("http://localhost:" + socket.getLocalPort());
    }
    assertNull(callAsync("weather"));
  }

}
