/*
 * Stand-in for Umeng feedback (com.umeng.fb), written for this app: a developer's reply (none come).
 */
package com.umeng.fb.model;

public class DevReply {
}
