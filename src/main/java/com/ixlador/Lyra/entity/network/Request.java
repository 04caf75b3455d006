/*
 * Contract for sending a request to a path with a numeric method and optional parameters and
 * headers, with the outcome reported through a TaskHandler.
 */
package com.ixlador.Lyra.entity.network;

import java.util.Map;

public interface Request {

    public void request(String path, int method, TaskHandler handler);

    public void request(String path, int method, Map<String, String> params,
            TaskHandler handler);

    public void request(String path, int method, Map<String, String> params,
            Map<String, String> header,  TaskHandler handler);
}
