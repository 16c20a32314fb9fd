/*
 * Stand-in for the share SDK's share-board entry (com.umeng.socialize.shareboard.SnsPlatform).
 * The callers only name the type.
 */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
