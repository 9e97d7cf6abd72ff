/*
 * Serves every path on the loopback address through one handler, so the path of a request is
 * ignored. main prints the bound address and leaves the server running.
 */
package com.melmeren.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A plain stand-in for the Melmeren service, which can't be reached here: it runs no endpoints,
 * it answers 200 with the posted object itself, or 404 when externalId is missing or empty.
 */
public class MelmerenStub {

  public static HttpServer start(int port) throws IOException {
    
    HttpServer server = HttpServer.create(
        new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", MelmerenStub::handle);
    server.start();
    return server;
    
  }

  private static void handle(HttpExchange exchange) throws IOException {
    
    JsonObject call = new Gson().fromJson(
        new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
    JsonElement externalId = call == null ? null : call.get("externalId");
    
    boolean found = externalId != null && !externalId.isJsonNull()
        && !externalId.getAsString().isEmpty();
    byte[] body = (found ? call.toString() : "no such endpoint").getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type",
        (found ? "application/json" : "text/plain") + "; charset=UTF-8");
    exchange.sendResponseHeaders(found ? 200 : 404, body.length);
    
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
    
  }

  public static void main(String[] args) throws IOException {
    
    HttpServer server = start(Integer.parseInt(args[0]));
    InetSocketAddress address = server.getAddress();
    System.out.println("Listening on http://" + address.getAddress().getHostAddress() + ":"
        + address.getPort());
    
  }

}
