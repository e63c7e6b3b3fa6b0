package com.fr.web;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A request whose headers and parameters are the given map's entries, as are the answers of its
 * getters without arguments (the entry named as the getter: "getServletPath"); every other call
 * gives null.
 */
public class TestRequest {

    public static HttpServletRequest of(final Map<String, String> values) {
        return (HttpServletRequest) Proxy.newProxyInstance(TestRequest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    // A proxy gets null args for methods without arguments, so only those fall to
                    // the lookup by method name; other calls with arguments give null.
                    return name.equals("getHeader") || name.equals("getParameter") ? values.get((String) args[0])
                            : args == null ? values.get(name) : null;
                });
    }
}
