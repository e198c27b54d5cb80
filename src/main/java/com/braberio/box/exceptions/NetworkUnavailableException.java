package com.braberio.box.exceptions;

/**
 * 找不到可用的网络连接异常
 */
public class NetworkUnavailableException extends Exception {

}
