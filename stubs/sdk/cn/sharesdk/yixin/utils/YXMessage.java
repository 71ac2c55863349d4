/*
 * Stand-in for ShareSDK's Yixin message (cn.sharesdk.yixin), written for this app.
 */
package cn.sharesdk.yixin.utils;

public class YXMessage {
}
