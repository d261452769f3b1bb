/*
 * Creates a fresh ResponseBuilder over the given response's writer for each call.
 */
package cn.talbevo.platform.task.visual.web;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class ServletResponseUtil {
    public static ResponseBuilder getResponseBuilder(HttpServletResponse response) throws IOException {
        return new ResponseBuilder(response);
    }
}
