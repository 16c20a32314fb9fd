/*
 * Common shape of a server reply: a numeric code, a message, a payload and a success test, which
 * HttpCallback uses to route parsed results.
 */
package com.dorroro.callback;

public interface IBaseResponse<T> {
  public int code();

  public String message();

  public T data();

  public boolean isSuccess();
}
