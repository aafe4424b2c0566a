/*
 * Declares an empty public class with no members.
 */
package org.mivaro.java.net;

public class UdpConnection {
}
